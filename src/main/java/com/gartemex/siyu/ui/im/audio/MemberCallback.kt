/*
 * Reads the member list returned by a chat-room request and calls cancelMute on the observer's
 * activity when the first member is neither temporarily nor permanently muted; failures and
 * exceptions are ignored.
 */
package com.gartemex.siyu.ui.im.audio

import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember

class MemberCallback(private val observer: BaseAudioActivity.MessageObserver) : RequestCallback<List<ChatRoomMember>> {
    override fun onSuccess(param: List<ChatRoomMember>) {
        param.let {
            val isTempMuted = it[0].isTempMuted
            val isMuted = it[0].isMuted
            if (!isTempMuted && !isMuted) {
                observer.audioActivity.cancelMute()
            }
        }
    }
    
    override fun onFailed(code: Int) {
    }
    
    override fun onException(exception: Throwable) {
    }
    
}
