// Stand-in for Curtain: a guide overlay on the activity's content. It dims the screen except holes over the
// highlighted views (shape, padding, offset) and shows the top view layout; a tap on the mask dismisses it.
package com.qw.curtain.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.qw.curtain.lib.shape.Shape;

import java.util.LinkedHashMap;
import java.util.Map;

public class Curtain {
    private final FragmentActivity activity;
    private final Map<View, int[]> targets = new LinkedHashMap<>(); // padding, offset, direction
    private final Map<View, Shape> shapes = new LinkedHashMap<>();
    private int topLayoutId;
    private FrameLayout overlay;
    Runnable onDismiss;

    public Curtain(FragmentActivity activity) {
        this.activity = activity;
    }

    private int[] target(View view) {
        int[] t = targets.get(view);
        if (t == null) targets.put(view, t = new int[3]);
        return t;
    }

    public Curtain with(View view) {
        if (view != null) target(view);
        return this;
    }

    public Curtain withShape(View view, Shape shape) {
        if (view != null) {
            target(view);
            shapes.put(view, shape);
        }
        return this;
    }

    public Curtain withPadding(View view, int padding) {
        if (view != null) target(view)[0] = padding;
        return this;
    }

    public Curtain withOffset(View view, int offset, int direction) {
        if (view != null) {
            target(view)[1] = offset;
            target(view)[2] = direction;
        }
        return this;
    }

    public Curtain setTopView(int layoutId) {
        topLayoutId = layoutId;
        return this;
    }

    public void show() {
        if (activity == null || overlay != null || activity.isFinishing()) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(activity);
        overlay.addView(new Mask(activity), new FrameLayout.LayoutParams(-1, -1));
        if (topLayoutId != 0) overlay.addView(LayoutInflater.from(activity).inflate(topLayoutId, overlay, false));
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> dismiss());
        content.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
    }

    public void dismiss() {
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (onDismiss != null) onDismiss.run();
    }

    View findView(int id) {
        return overlay == null ? null : overlay.findViewById(id);
    }

    private class Mask extends View {
        private final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        private final int[] at = new int[2], me = new int[2];

        Mask(Context context) {
            super(context);
            paint.setColor(0xAA000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            getLocationInWindow(me);
            for (Map.Entry<View, int[]> e : targets.entrySet()) {
                View v = e.getKey();
                // The direction stored by withOffset is never read, and the offset only lowers the
                // hole's bottom edge, unlike Curtain, which applies the offset in the given
                // direction.
                int pad = e.getValue()[0], offset = e.getValue()[1];
                v.getLocationInWindow(at);
                RectF r = new RectF(at[0] - me[0] - pad, at[1] - me[1] - pad,
                        at[0] - me[0] + v.getWidth() + pad, at[1] - me[1] + v.getHeight() + pad + offset);
                Shape s = shapes.get(v);
                if (s != null) s.addTo(path, r);
                else path.addRect(r, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
