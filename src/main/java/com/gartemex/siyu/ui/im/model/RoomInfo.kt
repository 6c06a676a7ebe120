package com.gartemex.siyu.ui.im.model

import com.gartemex.siyu.net.ChatRoomType
import java.io.Serializable

/**
 * A voice room as entered: ids ([showId] the room id shown to users, [roomId] the chat-room id),
 * name, picture, kind and the notice texts of the room.
 */
class RoomInfo : Serializable {
    var showId: String = ""
    var roomId: String? = null
    var name: String? = null
    var listImgUrl: String = ""
    var type: ChatRoomType = ChatRoomType.IDLE
    var noticeTitle: String? = null
    var noticeContent: String? = null
    var remindContent: String? = null
}
