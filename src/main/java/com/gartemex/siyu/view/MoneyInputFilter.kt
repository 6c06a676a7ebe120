/*
 * Builds the text the edit would produce, then accepts the edit by returning null or drops the
 * whole edit by returning "".
 */
package com.gartemex.siyu.view

import android.text.InputFilter
import android.text.Spanned

/**
 * Money input: digits with one point and at most decimalLength digits after it.
 */
class MoneyInputFilter : InputFilter {
    private var decimalLength = 2

    fun setDecimalLength(length: Int) {
        decimalLength = length
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // Deleting everything is always allowed.
        if (result.isEmpty()) return null
        val point = result.indexOf('.')
        // With decimalLength 2, "12.34" passes, while "12.345" and ".5" are rejected.
        val ok = result.all { it.isDigit() || it == '.' } && result.count { it == '.' } <= 1 &&
                point != 0 && (point < 0 || result.length - point - 1 <= decimalLength)
        return if (ok) null else ""
    }
}
