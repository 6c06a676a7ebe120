/*
 * While running, each frame drops rings older than duration, adds a ring when the newest is at
 * least spawn ms old, and draws every ring with a radius and alpha taken from its age.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Speaking ripple around a mic-seat avatar: rings grow from the middle to the edge and fade while
 * started; stop() clears them.
 */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.WHITE }
    /** start time of each live ring */
    private val rings = ArrayList<Long>()
    private var running = false
    private val duration = 1500L
    private val spawn = 500L

    fun start() {
        if (running) return
        running = true
        rings.add(System.currentTimeMillis())
        invalidate()
    }

    fun stop() {
        running = false
        rings.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val now = System.currentTimeMillis()
        rings.removeAll { now - it >= duration }
        if (running && (rings.isEmpty() || now - rings.last() >= spawn)) rings.add(now)
        val max = minOf(width, height) / 2f
        val min = max * 0.6f
        for (t in rings) {
            // At an age of 750 ms f is 0.5: the radius is halfway between 60% and 100% of half the
            // smaller side, and alpha is 60.
            val f = (now - t).toFloat() / duration
            paint.alpha = ((1 - f) * 120).toInt()
            canvas.drawCircle(width / 2f, height / 2f, min + (max - min) * f, paint)
        }
        if (running) postInvalidateOnAnimation()
    }

    /**
     * Stopping on detach ends the redraw loop and drops the rings, so a reattached view starts
     * clean.
     */
    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
