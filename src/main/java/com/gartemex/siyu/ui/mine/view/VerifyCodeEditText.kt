/*
 * Draws a numeric EditText as a row of outlined boxes, one character per box, in place of the
 * usual text. The box count comes from android:maxLength in the layout and also caps input through
 * a length filter, so the text never outgrows the boxes. A text watcher passes every change to the
 * listener and reports completion when the length equals the box count. onDraw reads the current
 * text on each draw to fill boxes and to outline the next empty one.
 */
package com.gartemex.siyu.ui.mine.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Code input drawn as a row of boxes, one digit each (4 unless android:maxLength says otherwise). The listener hears each
 * change and, once every box is filled, the whole code.
 */
class VerifyCodeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnVerifyCodeChangedListener {
        /**
         * This has an empty default body, so a listener needs to implement only onInputCompleted.
         */
        fun onVerCodeChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        fun onInputCompleted(code: CharSequence)
    }

    /** android:maxLength in the layout sets the number of boxes (an SMS code has 6). */
    private val figures = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4) ?: 4
    private var listener: OnVerifyCodeChangedListener? = null
    private val density = resources.displayMetrics.density
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = density; color = Color.LTGRAY
    }
    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(figures))
        isCursorVisible = false
        setBackgroundColor(Color.TRANSPARENT)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listener?.onVerCodeChanged(s ?: "", start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                // This fires after every change that leaves all boxes full, not only the first
                // time they fill.
                if (s != null && s.length == figures) listener?.onInputCompleted(s)
            }
        })
    }

    fun setOnVerifyCodeChangedListener(l: OnVerifyCodeChangedListener) {
        listener = l
    }

    /**
     * super is not called, so the EditText's own text and cursor are never drawn; the boxes are
     * the only visible content.
     */
    override fun onDraw(canvas: Canvas) {
        val gap = 8 * density
        // Example with width 300 px, no padding, density 2 and four boxes: the gap is 16 and each
        // box is (300 - 48) / 4 = 63, so box 2 starts at 2 * 79 = 158.
        val box = (width - paddingLeft - paddingRight - gap * (figures - 1)) / figures
        val code = text?.toString() ?: ""
        digitPaint.color = currentTextColor
        digitPaint.textSize = textSize
        for (i in 0 until figures) {
            val left = paddingLeft + i * (box + gap)
            rect.set(left, paddingTop.toFloat(), left + box, (height - paddingBottom).toFloat())
            // While focused, the box for the next character is outlined in the text colour. When
            // all boxes are full no index equals the length, so none is highlighted.
            boxPaint.color = if (i == code.length && isFocused) currentTextColor else Color.LTGRAY
            canvas.drawRoundRect(rect, 4 * density, 4 * density, boxPaint)
            if (i < code.length) {
                // Subtracting half of ascent plus descent from the centre line centres the glyph
                // vertically in its box.
                canvas.drawText(code[i].toString(), rect.centerX(), rect.centerY() - (digitPaint.ascent() + digitPaint.descent()) / 2, digitPaint)
            }
        }
    }
}
