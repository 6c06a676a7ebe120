// Stand-in for GuideView's Guide: an overlay on the activity's content that dims everything but the target;
// a tap dismisses it.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class Guide {
    private final GuideBuilder b;
    private View overlay;

    Guide(GuideBuilder builder) {
        b = builder;
    }

    public void show(Activity activity) {
        if (activity == null || overlay != null) return;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        overlay = new Mask(activity);
        overlay.setOnClickListener(v -> dismiss());
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.listener != null) b.listener.onShown();
    }

    public void dismiss() {
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (b.listener != null) b.listener.onDismiss();
    }

    private class Mask extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] at = new int[2], me = new int[2];

        Mask(Context context) {
            super(context);
            paint.setColor(b.alpha << 24);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (b.target != null) {
                b.target.getLocationInWindow(at);
                getLocationInWindow(me);
                float l = at[0] - me[0] - b.padding, t = at[1] - me[1] - b.padding;
                path.addRoundRect(new RectF(l, t, l + b.target.getWidth() + 2 * b.padding, t + b.target.getHeight() + 2 * b.padding),
                        b.corner, b.corner, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
