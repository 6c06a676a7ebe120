/*
 * Draws a horizontal rounded progress bar with its percentage written at the right end. The two
 * colors are read from XML attributes once, at construction. setProgress animates currentCount
 * toward a target over one second and redraws on each frame. onDraw turns currentCount divided by
 * maxCount into the filled width and the label text. All geometry comes from mWidth and mHeight,
 * which onSizeChanged records, so a draw before the first size change works with zero sizes.
 */
package com.gartemex.siyu.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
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

class ProgressHView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    var mWidth = 0
    var mHeight = 0
    var mPaint: Paint?=null
    /**
     * Denominator of the drawn fraction: currentCount 50 with maxCount 100 fills half the track
     * and shows the label 50%.
     */
    var maxCount: Double = 100.0
    var currentCount = 0
    var bgColor:Int = 0
    var progressColor :Int = 0
    private var progressAnimator: ValueAnimator? = null
    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressHView)
        try {
            val count = typedArray.indexCount

            for (i in 0 until count) {
                val attr: Int = typedArray.getIndex(i)
                // getIndex yields only attributes that are set in XML, so an omitted color keeps
                // its field value 0, which is fully transparent.
                when (attr) {
                    R.styleable.ProgressHView_bgColor -> {
                        bgColor = typedArray.getColor(attr ,0xFFFF4081.toInt())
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
        // Cancelling first stops an older animation from also writing currentCount. The new
        // animation starts from wherever the old one left off, so setProgress(20) called while an
        // animation from 40 to 80 is still at 40 runs from 40 down to 20.
        progressAnimator?.cancel()
        val animator = ValueAnimator.ofInt(currentCount, toCount)
        progressAnimator = animator
        animator.duration = 1000
        animator.interpolator = AccelerateInterpolator()
        animator.addUpdateListener {
            currentCount = it.animatedValue as Int
            invalidate()
        }
        animator.start()
    }

    /**
     * 绘制进度条
     *
     * @param canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint = Paint()
        mPaint?.isAntiAlias = true
        mPaint?.color = 0xff000000.toInt()

        // The bar fills the middle half of the height: mHeight 40 gives a top of 10 and a bottom
        // of 30.
        val rectTop = mHeight / 4f
        val rectBottom = mHeight * 3 / 4f

        var mProgressPaint = Paint().apply {
            style = Paint.Style.FILL
            textSize = getSp2px(12);
            color = Color.WHITE
            textAlign = Paint.Align.LEFT
        }

        val fontMetrics = mProgressPaint.fontMetrics;
        // Shifts the baseline so the text is centered vertically on the y it is drawn at.
        val offY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        val format: NumberFormat = NumberFormat.getPercentInstance()
        // Whole percentages only, for example 0.456 is shown as 46%.
        format.maximumFractionDigits = 0
        format.maximumIntegerDigits = 3
        format.minimumFractionDigits = 0
        format.minimumIntegerDigits = 1

        var progress = currentCount.toFloat() / maxCount.toFloat()
        var progressStr = format.format(progress.toDouble()) ?: 1.toString() + "%"

        var progressWidth = mProgressPaint.measureText(progressStr);
        // The track's right end leaves room for the widest label, 100%, plus 20 px, so the track
        // length stays the same as the label text changes.
        var str100_Width = mProgressPaint.measureText("100%");
        var y = mHeight / 2 + offY;
        // Right-aligns the label 4 px in from the view's right edge, whatever its width.
        var x = mWidth - progressWidth - 4;
        canvas.drawText(progressStr, x, y, mProgressPaint);

        var outerRect = RectF(0f, rectTop, (mWidth - str100_Width - 20),
            rectBottom)
        // This black rect becomes a 2 px border once the bgColor rect, inset by 2 px, is drawn
        // over it.
        mPaint?.let { canvas.drawRoundRect(outerRect, (mHeight/2).toFloat(), (mHeight/2).toFloat(), it) }

        mPaint?.color = bgColor
        var innerRect = RectF(2f, rectTop + 2f, (mWidth - str100_Width - 20) - 2f, rectBottom- 2f)
        mPaint?.let { canvas.drawRoundRect(innerRect, (mHeight/2).toFloat(), (mHeight/2).toFloat(), it) }

        // The fill is inset 3 px, and its right edge is the track length scaled by the fraction.
        // For example, mWidth 300 and a 40 px label width give 237 × 0.5 = 118.5 at half progress.
        var progressRect = RectF(3f, rectTop + 3f, (mWidth - str100_Width - 20 - 3f)
            * (currentCount.toFloat()/maxCount.toFloat()) , rectBottom - 3f)

        // At zero progress the fill is drawn in bgColor, so no progress color shows.
        if (progress != 0f){
            mPaint?.color = progressColor
        } else {
            mPaint?.color = bgColor
        }
        mPaint?.let { canvas.drawRoundRect(progressRect, (mHeight/2).toFloat(), (mHeight/2).toFloat(), it) }

    }


    /**
     * 根据手机的分辨率从 dp (pd/pt...) 的单位 转成为 px(像素)
     */
    private fun dipToPx(dip: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adds or subtracts half before truncating, which rounds away from zero: 10 dip at density
        // 2.75 gives 28, and -10 gives -28.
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
        // Stored for onDraw, which lays out every rect and the label from these sizes.
        mWidth = w
        mHeight = h
    }
}
