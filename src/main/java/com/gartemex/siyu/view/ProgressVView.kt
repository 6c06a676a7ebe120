/*
 * Draws a vertical progress bar that fills from the bottom, with a bitmap label beside it that
 * carries the percentage. It reads bgColor and progressColor from the same styleable set as
 * ProgressHView, and setProgress animates currentCount over one second in the same way. Each
 * onDraw decodes the label bitmap, and its pixel size places both the label and the bar. The label
 * sits at the left edge and moves with the fill. The bar is drawn to its right as a yellow stroked
 * border, then a bgColor inner rect, then a fill whose height is currentCount divided by maxCount
 * of the view height.
 */
package com.gartemex.siyu.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.gartemex.siyu.R
import com.gartemex.siyu.util.getSp2px
import java.text.NumberFormat

class ProgressVView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    var mWidth = 0
    var mHeight = 0
    var mPaint: Paint?=null
    var maxCount: Double = 100.0
    var currentCount = 0
    var bgColor:Int = 0
    var progressColor :Int = 0
    var animator : ValueAnimator? = null
    init {
        // Uses ProgressHView's attribute set, so XML for this view sets its colors with those
        // attribute names. Only attributes present in XML are visited, and a missing color stays
        // 0.
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressHView)
        try {
            val count = typedArray.indexCount

            for (i in 0 until count) {
                val attr: Int = typedArray.getIndex(i)
                when (attr) {
                    R.styleable.ProgressHView_bgColor -> {
                        bgColor = typedArray.getColor(attr , 0xFFFF4081.toInt())
                    }
                    R.styleable.ProgressHView_progressColor -> {
                        progressColor = typedArray.getColor(attr , 0xffff4081.toInt())
                    }
                }
            }
        } finally {
            typedArray.recycle()
        }
    }

    fun setProgress(toCount:Int){

        // Cancelling before replacing the animator leaves a single animation writing currentCount,
        // and the new one starts from the current value.
        animator?.cancel()
        animator = ValueAnimator.ofInt(currentCount, toCount)
        animator?.duration = 1000
        animator?.interpolator = AccelerateInterpolator()
        animator?.addUpdateListener {
            currentCount = it.animatedValue as Int
            invalidate()
        }

        animator?.start()
    }

    /**
     * 绘制进度条
     *
     * @param canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var progress = currentCount.toFloat() / maxCount.toFloat()

        var options = BitmapFactory.Options()
        options.inScaled = false
        var bitmap = BitmapFactory.decodeResource(resources,
            R.drawable.lottery_home_baifen)
        var paint = Paint().apply {
            isAntiAlias = true
        }
        var bitmapWidth = bitmap.width
        var bitmapHeight = bitmap.height
        // Filled height, measured against mHeight minus 3. With mHeight 403 and a 60 px bitmap,
        // progress 0.5 gives 200, so the label top is 200. Progress 0.1 gives 40, which is less
        // than 60, so the label stays at 340.
        var vHeight = (mHeight - 3) * progress
        // the label follows the bar top once the filled part is taller than the label bitmap
        var top = if (vHeight > bitmapHeight)  (mHeight - 3) * (1 - progress) else (mHeight - 3 - bitmapHeight).toFloat()
        // The label's left edge is 3 px in from the view's left edge.
        canvas.drawBitmap(bitmap , 3f, top , paint)

        var mProgressPaint = Paint().apply {
            style = Paint.Style.FILL
            textSize = getSp2px(12);
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
        }

        val fontMetrics = mProgressPaint.fontMetrics;
        // Lowers the baseline so the text is centered on its y.
        val offY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        val format: NumberFormat = NumberFormat.getPercentInstance()
        format.maximumFractionDigits = 0
        format.maximumIntegerDigits = 3
        format.minimumFractionDigits = 0
        format.minimumIntegerDigits = 1

        var progressStr = format.format(progress.toDouble()) ?: 1.toString() + "%"

        var progressWidth = paint.measureText(progressStr);
        // The text is centered vertically in the bitmap, raised 3 px. It is centered horizontally
        // at the bitmap's middle because the paint aligns to center.
        var y = top + bitmapHeight/ 2 + offY - 3;
        var x = bitmapWidth/2 + 3f;
        canvas.drawText(progressStr, x, y, mProgressPaint);
        mPaint = Paint().apply {
            isAntiAlias = true
        }
        mPaint?.color = Color.TRANSPARENT
        // The corner radius is a tenth of the view width.
        var radius = mWidth/10
        var width = bitmapWidth/4
        var startX = bitmapWidth
        // The bar starts at the bitmap's right edge. When more than a quarter of the bitmap width
        // remains, it is that quarter plus 3 px wide. For example, mWidth 120 and an 80 px bitmap
        // give 80 to 103, while mWidth 95 leaves only 3 px, from 80 to 83.
        var endX = if (mWidth - startX > width) bitmapWidth + 3 + width else startX + 3
        var outRect = RectF(startX.toFloat(), 0f, endX.toFloat(), (mHeight.toFloat()))
        mPaint?.let {
            it.style = Paint.Style.STROKE
            // Strokes the border over the full view height in the yellow color, which replaces the
            // transparent color set above.
            it.color = resources.getColor(R.color.yellow_E6BA54)
            canvas.drawRoundRect(outRect, radius.toFloat(), radius.toFloat(), it)
        }
        mPaint?.style = Paint.Style.FILL
        mPaint?.color = bgColor
        // The background rect is inset 2 px inside the border.
        var innerRect = RectF(startX+2f, 2f, (endX - 2).toFloat(), mHeight.toFloat()-2)
        mPaint?.let { canvas.drawRoundRect(innerRect, radius.toFloat(), radius.toFloat(), it) }

        // The fill runs from (mHeight - 3) × (1 - progress) down to mHeight - 3: mHeight 403 at
        // progress 0.25 gives 300 to 400.
        var progressRect = RectF(startX+3f, (mHeight - 3)* (1-progress) , (endX - 2).toFloat(), (mHeight-3).toFloat())

        // At zero progress the fill takes bgColor, so it merges with the background.
        if (progress != 0f){
            mPaint?.color = progressColor
        } else {
            mPaint?.color = bgColor
        }
        mPaint?.let { canvas.drawRoundRect(progressRect, radius.toFloat(), radius.toFloat(), it) }

    }


    /**
     * 根据手机的分辨率从 dp (pd/pt...) 的单位 转成为 px(像素)
     */
    private fun dipToPx(dip: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adds or subtracts half before truncating, so the result rounds to the nearest pixel,
        // away from zero.
        return (dip * scale + 0.5f * if (dip >= 0) 1 else -1).toInt()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    }

    /**
     * 获取宽高
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Kept for onDraw, which positions the label, border and fill from these sizes.
        mWidth = w
        mHeight = h
    }
}
