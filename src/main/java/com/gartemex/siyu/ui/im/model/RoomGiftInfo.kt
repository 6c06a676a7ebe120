/*
 * Describes one gift event: sender, receiver, gift identity and images, count and price as
 * strings, and the room it happened in.
 */
package com.gartemex.siyu.ui.im.model

import java.util.ArrayList

class RoomGiftInfo {
    val id: String = ""
    val number: String = ""
    /**
     * effectImg is the only field here that outside code may reassign.
     */
    var effectImg: String = ""
    val fromAvatar: String = ""
    val fromName: String = ""
    val giftName: String = ""
    val giftId: String = ""
    val parentId: String = ""
    val giveNumber: String = ""
    /**
     * Unlike the string quota below, the profit is a Float, and only the class itself can change
     * it.
     */
    var goldProfit: Float = 0.00f
        private set
    val priceQuota: String = "0"
    val showImg: String = ""
    val targetId: String = ""
    val toName: String = ""
    val toAvatar: String = ""
    val userId: String = ""
    val roomName: String = ""
    val nickName: String = ""
    val name: String = ""
    val giftImg: String = ""
    /**
     * Starts as null, and only the class can set it.
     */
    var nickNames: ArrayList<String>? = null
        private set
}
