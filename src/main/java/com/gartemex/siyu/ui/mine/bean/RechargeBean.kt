/*
 * Describes one recharge option: type, quota, money and extra bonus, plus a mutable selection flag
 * that starts false.
 */
package com.gartemex.siyu.ui.mine.bean

class RechargeBean (val showId: String? = ""){
    //充值类型
    val type: String = ""

    //额度
    val quota: Double? = 0.0

    //金额
    val money: Double? = 0.0

    //额外赠送的额度
    val currency: Double? = 0.0

    //选中状态
    var isSelected: Boolean = false
}
