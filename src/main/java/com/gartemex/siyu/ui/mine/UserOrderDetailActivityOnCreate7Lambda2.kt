/*
 * Styles a SpanBuilder with color_33, resolved through the owner's activity, then size 16 and
 * style(), and returns the chained result.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.utils.SpanBuilder
import com.gartemex.siyu.R

internal class UserOrderDetailActivityOnCreate7Lambda2(
    private val owner: UserOrderDetailActivityOnCreate7
) : (SpanBuilder) -> SpanBuilder {
    override operator fun invoke(sb: SpanBuilder): SpanBuilder {
        return sb.color(owner.getActivity(), R.color.color_33).size(16).style()
    }
}
