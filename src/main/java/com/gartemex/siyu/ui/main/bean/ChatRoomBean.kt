/*
 * Describes a chat room for display: its type, head count as text, name, list image, IM code,
 * host, total gold earnings and video room state.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.RoomState

class ChatRoomBean(val showId:String?="") {

    val type:ChatRoomType = ChatRoomType.IDLE
    val peopleNumber:String = "0"
    val name:String = ""
    val listImgUrl:String = ""
    val imCode:String = ""
    val hostUserId:String = ""
    val hostName:String = ""

    /**
     * 金币总收益
     */
    val goldProfitTotal:String = ""

    //视频房间状态
    val state:RoomState = RoomState.IDLE
}
