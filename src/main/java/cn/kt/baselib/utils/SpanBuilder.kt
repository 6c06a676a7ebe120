/*
 * Wraps a SpannableStringBuilder built from the given text and attaches span types to half-open
 * character ranges: bold or other style, background colour, foreground colour and absolute size.
 * Each call returns the same builder, so calls can be chained before build(). The whole-text
 * overloads cover 0 up to the length at the time of the call.
 */
package cn.kt.baselib.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class SpanBuilder(content: String) {

    /**
     * Every span method changes this one builder, and build() returns it without copying, so later
     * calls still change text that was already built.
     */
    private val spannableString = SpannableStringBuilder(content)

    fun build() = spannableString

    /**
     * colorRes to ForegroundColorSpan
     */
    fun color(context: Context, @ColorRes colorRes: Int) = color(context, 0, spannableString.length, colorRes)

    fun size(dpSize: Int) = size(0, spannableString.length, dpSize)

    /**
     * With the defaults this bolds the whole text. The range is half-open, so style(2, 5) covers
     * indices 2 to 4. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
     */
    fun style(start: Int = 0, end: Int = spannableString.length, style: Int = Typeface.BOLD): SpanBuilder {
        spannableString.setSpan(StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * The colour resource is resolved to an ARGB int through ContextCompat, so the given context
     * must be able to resolve colorRes.
     */
    fun bgColor(context: Context, start: Int, end: Int, @ColorRes colorRes: Int): SpanBuilder {
        spannableString.setSpan(BackgroundColorSpan(ContextCompat.getColor(context, colorRes)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun color(context: Context, start: Int, end: Int, @ColorRes colorRes: Int): SpanBuilder {
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * The second AbsoluteSizeSpan argument, true, makes dpSize a dip value that is scaled by
     * screen density, so 14 gives 14dp.
     */
    fun size(start: Int, end: Int, dpSize: Int): SpanBuilder {
        // 不影响文字的放大缩小
        spannableString.setSpan(AbsoluteSizeSpan(dpSize, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * This is read live, so it reflects appends made through build() after construction.
     */
    val contentLength: Int
        get() = spannableString.length
}
