// Stand-in for Curtain's CurtainFlow: shows the curtains one after another in id order; push() goes on.
package com.qw.curtain.lib;

import android.view.View;

import com.qw.curtain.lib.flow.CurtainFlowInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CurtainFlow implements CurtainFlowInterface {
    public interface CallBack {
        void onProcess(int currentId, CurtainFlowInterface curtainFlow);

        void onFinish();
    }

    private final List<Integer> ids = new ArrayList<>();
    private final List<Curtain> curtains = new ArrayList<>();
    private CallBack callBack;
    private int index = -1;

    private CurtainFlow(TreeMap<Integer, Curtain> steps) {
        for (java.util.Map.Entry<Integer, Curtain> e : steps.entrySet()) {
            if (e.getValue() == null) continue;
            ids.add(e.getKey());
            curtains.add(e.getValue());
        }
    }

    public void start(CallBack callBack) {
        this.callBack = callBack;
        next();
    }

    private void next() {
        index++;
        if (index >= curtains.size()) {
            if (callBack != null) callBack.onFinish();
            return;
        }
        Curtain c = curtains.get(index);
        c.onDismiss = this::next;
        c.show();
        if (callBack != null) callBack.onProcess(ids.get(index), this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewInCurrentCurtain(int id) {
        return index >= 0 && index < curtains.size() ? (T) curtains.get(index).findView(id) : null;
    }

    @Override
    public void push() {
        if (index >= 0 && index < curtains.size()) {
            Curtain c = curtains.get(index);
            c.onDismiss = null;
            c.dismiss();
        }
        next();
    }

    public static class Builder {
        private final TreeMap<Integer, Curtain> steps = new TreeMap<>();

        public Builder with(int id, Curtain curtain) {
            steps.put(id, curtain);
            return this;
        }

        public CurtainFlow create() {
            return new CurtainFlow(steps);
        }
    }
}
