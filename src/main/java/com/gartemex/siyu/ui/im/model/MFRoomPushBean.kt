/*
 * Carries a list of match entries, settable only inside the class, and a room-friend state that
 * defaults to INIT.
 */
package com.gartemex.siyu.ui.im.model

import com.gartemex.siyu.net.RoomFriendState

import java.util.ArrayList

class MFRoomPushBean {
    var matchingVos: ArrayList<MatchInfo>? = null
        private set
    val state: RoomFriendState = RoomFriendState.INIT
}
