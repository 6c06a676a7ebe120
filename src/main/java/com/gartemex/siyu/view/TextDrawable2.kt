/*
 * Draws a TextView's compound drawables itself, sized from custom attributes and placed relative
 * to the measured text rather than the view's edges. The constructor takes the four relative
 * compound drawables set in XML and gives them fixed bounds when both size attributes are present.
 * It then removes them from the TextView, so the framework neither draws them nor reserves room
 * for them. `onDraw` lets the text render first, then paints each kept drawable beside, above or
 * below the text, using compoundDrawablePadding as the gap.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.gartemex.siyu.R

class TextDrawable2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var drawableStart: Drawable? = null
    private var drawableTop: Drawable? = null
    private var drawableEnd: Drawable? = null
    private var drawableBottom: Drawable? = null

    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.TextDrawable2)
        try {
            // Styleable indices are read directly: index 2 is the width and index 1 the height,
            // with −1 marking an absent attribute.
            val textDrawableSizeWidth: Int = typedArray.getDimensionPixelOffset(2, -1)
            val textDrawableSizeHeight: Int = typedArray.getDimensionPixelOffset(1, -1)
            val compoundDrawables: Array<Drawable?> = compoundDrawablesRelative
            drawableStart = compoundDrawables[0]
            drawableTop = compoundDrawables[1]
            drawableEnd = compoundDrawables[2]
            drawableBottom = compoundDrawables[3]
            // Bounds change only when both sizes exist; otherwise each drawable keeps whatever
            // bounds it already had.
            if (textDrawableSizeWidth != -1 && textDrawableSizeHeight != -1) {
                drawableStart?.setBounds(0, 0, textDrawableSizeWidth, textDrawableSizeHeight)
                drawableTop?.setBounds(0, 0, textDrawableSizeWidth, textDrawableSizeHeight)
                drawableEnd?.setBounds(0, 0, textDrawableSizeWidth, textDrawableSizeHeight)
                drawableBottom?.setBounds(0, 0, textDrawableSizeWidth, textDrawableSizeHeight)
            }
        } finally {
            // Placed in finally so the drawables are detached and the TypedArray recycled even if
            // reading throws; the fields still hold the drawables for onDraw.
            setCompoundDrawables(null, null, null, null)
            typedArray.recycle()
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Gives the pixel width of the whole string and one line's height from the font metrics.
        // This local height shadows the view's own height, hence this.height below.
        val width = paint.measureText(text.toString())
        val height = paint.fontMetrics.bottom - paint.fontMetrics.top
        val compoundDrawablePadding = compoundDrawablePadding

        drawableStart?.let {
            // Uses bounds.right and bounds.bottom as the icon size, which holds because init sets
            // left and top to 0.
            val iconWidth: Int = it.bounds.right
            val iconHeight: Int = it.bounds.bottom
            val centerMarginVertical = (this.height - iconHeight) / 2
            //将当前的位置信息进行保存并平移，drawable绘制完成后恢复canvas位置信息
            canvas.save()
            // Puts the icon's right edge compoundDrawablePadding to the left of paddingStart; with
            // paddingStart 40, padding 8 and icon 24, x = 40 − 8 − 24 = 8.
            canvas.translate(paddingStart.toFloat() - compoundDrawablePadding - iconWidth, centerMarginVertical.toFloat())
            drawableStart?.draw(canvas);
            canvas.restore()
        }

        drawableEnd?.let {
            val iconHeight: Int = it.bounds?.bottom ?: 1
            //将当前的位置信息进行保存并平移，drawable绘制完成后恢复canvas位置信息
            canvas.save();
            // Starts just past the text: paddingStart 40, text width 100 and padding 8 give x =
            // 148, with the icon centred vertically on the view.
            canvas.translate(paddingStart + width + compoundDrawablePadding, ((this.height - iconHeight) / 2).toFloat());
            drawableEnd?.draw(canvas);
            canvas.restore();
        }

        drawableTop?.let {
            val iconWidth: Int = it.bounds.right
            val iconHeight: Int = it.bounds.bottom
            //将当前的位置信息进行保存并平移，drawable绘制完成后恢复canvas位置信息
            canvas.save()
            canvas.translate(paddingStart + width / 2 - iconWidth / 2, (this.height / 2 - height / 2 - compoundDrawablePadding - iconHeight))

            drawableTop?.draw(canvas);
            canvas.restore()
        }

        drawableBottom?.let {
            val iconWidth = drawableBottom?.bounds?.right ?: 1
            //将当前的位置信息进行保存并平移，drawable绘制完成后恢复canvas位置信息
            canvas.save()
            // Mirrors the top case below the line: the same numbers give y = 50 + 10 + 4 = 64.
            canvas.translate(paddingStart + width / 2 - iconWidth / 2, (this.height / 2 + height / 2 + compoundDrawablePadding));

            drawableBottom?.draw(canvas);
            canvas.restore();
        }
    }
}
