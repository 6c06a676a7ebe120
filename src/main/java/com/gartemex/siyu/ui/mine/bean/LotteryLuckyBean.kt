package com.gartemex.siyu.ui.mine.bean

/**
 * @Description 中奖信息
 */
data class LotteryLuckyBean(
    val avatar: String,
    val doubleNumber: Int,
    val giftInfo: List<GiftInfo>,
    val nickName: String,
    val orderId: String,
    val userId: String,
    //礼物图
    val giftShowImg: String,
    //中奖时间
    val createTime: String
)
