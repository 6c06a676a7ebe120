/*
 * Applies color_33, text size 16 and style() to a SpanBuilder and returns it, for use as a span
 * lambda.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.utils.SpanBuilder
import com.gartemex.siyu.R

internal class ColorSizeStyle(private val activity: UserOrderDetailActivity) :
    (SpanBuilder) -> SpanBuilder {
    override fun invoke(sb: SpanBuilder): SpanBuilder {
        return sb.color(activity, R.color.color_33).size(16)
            .style()
    }

}
