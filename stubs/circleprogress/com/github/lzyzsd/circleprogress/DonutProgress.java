// Stand-in for CircleProgress's DonutProgress: a ring filled to progress/max with the percentage in the middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float progress;
    private float max = 100;

    public DonutProgress(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to View, so this stub reads no donut XML attributes such as
     * colors or widths; the library reads them from its styleable.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * d);
        text.setTextSize(14 * d);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ring.getStrokeWidth();
        box.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ring.setColor(0xFFE0E0E0);
        canvas.drawArc(box, 0, 360, false, ring);
        ring.setColor(0xFFFF5A8C);
        canvas.drawArc(box, -90, 360 * progress / max, false, ring);
        canvas.drawText((int) (progress * 100 / max) + "%", getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
