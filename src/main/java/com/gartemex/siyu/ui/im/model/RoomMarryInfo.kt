/*
 * Shares many field names with RoomGiftInfo, but every field here is a read-only string defaulting
 * to empty, goldProfit and priceQuota included, so numeric use needs parsing.
 */
package com.gartemex.siyu.ui.im.model

class RoomMarryInfo {
    val id: String = ""
    val number: String = ""
    val effectImg: String = ""
    val fromAvatar: String = ""
    val fromName: String = ""
    val giftName: String = ""
    val giftId: String = ""
    val giftNumber: String = ""
    val goldProfit: String = ""
    val priceQuota: String = ""
    val showImg: String = ""
    val targetId: String = ""
    val toName: String = ""
    val toAvatar: String = ""
    val userId: String = ""
    val roomName: String = ""
}
