/*
 * Copies the notice title, notice content and reminder text from a fetched chat-room's extension
 * map into the activity's roomInfo, then posts any reminder as a chat message. A failure only logs
 * its code, and an exception only prints its stack trace.
 */
package com.gartemex.siyu.ui.im.audio

import cn.kt.baselib.utils.log
import com.gartemex.siyu.ui.im.model.CRMessage
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo

class RoomInfoCallback(private val observer: BaseAudioActivity.MessageObserver) :
    RequestCallback<ChatRoomInfo> {
    override fun onSuccess(param: ChatRoomInfo?) {
        param?.let {
            it.extension?.let { mapExt ->
                observer.audioActivity.roomInfo?.noticeTitle = mapExt["noticeTitle"] as String? ?: ""
                observer.audioActivity.roomInfo?.noticeContent =
                    mapExt["noticeContent"] as String? ?: ""
                observer.audioActivity.roomInfo?.remindContent =
                    mapExt["remindContent"] as String? ?: ""
                // The reminder is posted with remindType 1 only when roomInfo exists and its
                // reminder text is not empty.
                if (!observer.audioActivity.roomInfo?.remindContent.isNullOrEmpty()) {
                    observer.audioActivity.refreshMessage(
                        CRMessage(
                            remindType = 1,
                            textList = observer.audioActivity.roomInfo?.remindContent.toString()
                        ), false
                    )
                }
            }
        }
    }
    
    override fun onFailed(code: Int) {
        log("--------onFailed----->$code")
    }
    
    override fun onException(exception: Throwable?) {
        exception?.printStackTrace()
    }
}
