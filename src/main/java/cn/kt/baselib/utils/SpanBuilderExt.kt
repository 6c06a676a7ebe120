/*
 * Appends content, styled by the block through a new SpanBuilder, to the receiver text. A null
 * receiver starts from empty text.
 */
@file:JvmName("SpanBuilderKt")

package cn.kt.baselib.utils

import android.text.SpannableStringBuilder

inline fun CharSequence?.appendSpan(content: String, crossinline block: (SpanBuilder) -> SpanBuilder): SpannableStringBuilder {
    return SpannableStringBuilder(this ?: "")
        .append(block.invoke(SpanBuilder(content)).build())
}
