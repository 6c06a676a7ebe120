package com.gartemex.siyu.ui.mine.bean

/**
 * @Description 礼物信息
 */
data class GiftInfo(
    val giftId: Int,
    val giftName: String,
    val giftNum: Int,
    val orderId: String
)
