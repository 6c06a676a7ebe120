/*
 * Gift record whose data-class equality, hashing and copy cover all seven fields.
 */
package com.gartemex.siyu.ui.mine.bean

data class UserGiftBean(
    val giftId: Int,
    val giftName: String,
    val goldProfit: Double,
    val number: Int,
    val priceQuota: Int,
    val showImg: String,
    val targetId: Int
)
