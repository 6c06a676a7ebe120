// Stand-in for XPopupWindow: a PopupWindow of a fixed size that inflates the subclass's layout, lets it set up
// its views, shows above an anchor with the subclass's enter animation and plays its exit animation on dismiss.
package com.xu.xpopupwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class XPopupWindow extends PopupWindow {
    private final View root;
    private boolean exiting;

    public XPopupWindow(Context context, int width, int height) {
        super(width, height);
        root = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(root);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        if (animStyle() != -1) setAnimationStyle(animStyle());
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    /** Layout of the screen the popup belongs to. */
    protected abstract int getLayoutParentNodeId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract Animator startAnim(View view);

    protected abstract Animator exitAnim(View view);

    /** Window animation style; -1 for none. */
    protected abstract int animStyle();

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) root.findViewById(id);
    }

    public void showPopupAtViewTop(View anchor) {
        if (anchor == null || isShowing()) return;
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = at[0] + (anchor.getWidth() - getWidth()) / 2;
        showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, at[1] - getHeight()));
        Animator in = startAnim(root);
        if (in != null) in.start();
    }

    @Override
    public void dismiss() {
        Animator out = exiting || !isShowing() ? null : exitAnim(root);
        if (out == null) {
            super.dismiss();
            return;
        }
        exiting = true;
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exiting = false;
                XPopupWindow.super.dismiss();
                root.setScaleX(1f);
                root.setScaleY(1f);
            }
        });
        out.start();
    }
}
