/*
 * Keeps no animation state: each frame works out the dot sizes from the clock and asks for the
 * next frame while the view is shown.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * Loading indicator of the list footer: three dots that grow and shrink in turn while shown.
 */
class MonIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val dot = 6 * resources.displayMetrics.density

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension((dot * 8).toInt(), (dot * 4).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val t = SystemClock.uptimeMillis() % 900 / 900f
        for (i in 0..2) {
            // Phases are 1 apart in a 0..3 cycle: at t = 0.5 the dots have phases 1.5, 0.5 and
            // 2.5, so only the middle dot is enlarged, to scale 1, and the others rest at 0.5.
            val phase = ((t * 3 - i) % 3 + 3) % 3
            val scale = if (phase < 1) 0.5f + 0.5f * (1 - Math.abs(phase * 2 - 1)) else 0.5f
            canvas.drawCircle(dot * (1.5f + i * 2.5f), height / 2f, dot / 2 * scale * 1.6f, paint)
        }
        if (isShown) postInvalidateOnAnimation()
    }
}
