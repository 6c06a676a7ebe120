package com.gartemex.siyu.ui.im.audio

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember

/**
 * After the room is unmuted: lifts the own mute only when the own member record carries neither
 * mute flag (like MemberCallback).
 */
internal class RoomDeMutedCallback(private val observer: MessageObserver) : SimpleCallback<ChatRoomMember> {
    override fun onResult(success: Boolean, result: ChatRoomMember?, code: Int) {
        if (success && result != null && !result.isMuted && !result.isTempMuted) {
            observer.mActivity.cancelMute()
        }
    }
}
