package com.gartemex.siyu.ui.mine

import cn.kt.baselib.utils.SpanBuilder

/** Heading "订单已取消": the bold 16 dp style of UserOrderDetailActivityOnCreate7Lambda2. */
internal class CancelOrderSpanListener(private val activity: UserOrderDetailActivity) : (SpanBuilder) -> SpanBuilder {
    override fun invoke(sb: SpanBuilder) =
        UserOrderDetailActivityOnCreate7Lambda2(UserOrderDetailActivityOnCreate7(activity))(sb)
}

/** Heading "已取消" of a refunded order, styled as CancelOrderSpanListener. */
internal class CancelledSpanListener(private val activity: UserOrderDetailActivity) : (SpanBuilder) -> SpanBuilder {
    override fun invoke(sb: SpanBuilder) =
        UserOrderDetailActivityOnCreate7Lambda2(UserOrderDetailActivityOnCreate7(activity))(sb)
}

/** The total amount: the accent colour of UserOrderDetailActivityOnCreate7Lambda3. */
internal class TotalSpanListener(private val activity: UserOrderDetailActivity) : (SpanBuilder) -> SpanBuilder {
    override fun invoke(sb: SpanBuilder) =
        UserOrderDetailActivityOnCreate7Lambda3(UserOrderDetailActivityOnCreate7(activity))(sb)
}
