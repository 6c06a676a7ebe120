/*
 * Input filter that removes the code points it counts as emoji from each inserted text and keeps
 * everything else in order.
 */
package com.gartemex.siyu.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops emoji (surrogate pairs and the symbol blocks) from typed text.
 */
class EmojiInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var changed = false
        var i = start
        while (i < end) {
            val cp = Character.codePointAt(source, i)
            val count = Character.charCount(cp)
            if (isEmoji(cp)) changed = true else kept.appendCodePoint(cp)
            i += count
        }
        // Returning null accepts the input unchanged. For example, "a" + U+1F600 + "b" comes back
        // as "ab".
        return if (changed) kept else null
    }

    /**
     * The variation selectors and the zero-width joiner are dropped too, so joined sequences leave
     * no stray parts behind.
     */
    private fun isEmoji(cp: Int): Boolean =
        cp >= 0x1F000 || cp in 0x2600..0x27BF || cp in 0x2B00..0x2BFF || cp in 0xFE00..0xFE0F || cp == 0x200D
}
