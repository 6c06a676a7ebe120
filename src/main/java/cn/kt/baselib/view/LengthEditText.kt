package cn.kt.baselib.view

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText whose android:maxLength counts a full-width (e.g. Chinese) character as two.
 */
class LengthEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        val max = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1) ?: -1
        if (max > 0) filters = arrayOf(WeightFilter(max))
    }

    private class WeightFilter(private val max: Int) : InputFilter {
        private fun weight(s: CharSequence) = s.sumOf { if (it.code < 0x80) 1 else 2 as Int }

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val kept = weight(dest) - weight(dest.subSequence(dstart, dend))
            var room = max - kept
            val out = StringBuilder()
            for (i in start until end) {
                val w = if (source[i].code < 0x80) 1 else 2
                if (w > room) break
                room -= w
                out.append(source[i])
            }
            return if (out.length == end - start) null else out
        }
    }
}
