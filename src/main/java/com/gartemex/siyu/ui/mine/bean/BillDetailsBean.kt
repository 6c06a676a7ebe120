/*
 * Bill record whose numeric payType code is turned into a payment icon resource and a display
 * title.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.R

class BillDetailsBean(
    var userId: String = "",
    var otherId: String = "",
    var type: String = "",
    var money: String = "",
    var currency: String = "",
    var mark: String = "",
    var createTime: Long,
    var giftName: String = "",
    var showImg: String = "",
    var payType: Int,
    var orderState: Int,
    var skillName: String = "",
    var orderNo: String = "",
    var roomId: String = "",
) {
    /**
     * Codes 1 to 3 map to mipmap icons; any other code, including 0 and 4, gives 0, meaning no
     * icon.
     */
    val paymentIcon get() = when (payType) {
        1 -> R.mipmap.wechat_small
        2 -> R.mipmap.alipay_small
        3 -> R.mipmap.ic_icon_apple
        else -> 0
    }

    /**
     * Covers codes 0 to 4, so payType 4 gets a title (points) but icon 0; unknown codes give an
     * empty string.
     */
    val paymentTitle get() = when (payType) {
        0 -> "内部支付"
        1 -> "微信"
        2 -> "支付宝"
        3 -> "苹果内购"
        4 -> "积分"
        else -> ""
    }
}
