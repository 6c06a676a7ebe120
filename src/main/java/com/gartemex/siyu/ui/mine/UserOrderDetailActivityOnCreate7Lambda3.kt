/*
 * Colors a SpanBuilder with color_ed4, resolved through the owner's activity, and returns the
 * result of color() with no size or style call.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.utils.SpanBuilder
import com.gartemex.siyu.R

internal class UserOrderDetailActivityOnCreate7Lambda3(
    private val owner: UserOrderDetailActivityOnCreate7
) : (SpanBuilder) -> SpanBuilder {
    override operator fun invoke(sp: SpanBuilder): SpanBuilder {
        return sp.color(owner.getActivity(), R.color.color_ed4)
    }
}
