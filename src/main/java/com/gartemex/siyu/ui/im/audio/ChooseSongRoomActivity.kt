/*
 * Runs a song-type chat room on top of EightSeatRoomActivity. It loads room detail from the song
 * path, keeps queue entries only at indexes 0 to 6 or -2, and updates stored entries in place by
 * index. After the queue is built, after each queue change and after each detail refresh,
 * checkSelfState rebuilds the tvJoin button from selfQueue and the room detail.
 */
package com.gartemex.siyu.ui.im.audio

import android.widget.ImageView
import android.widget.TextView

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.optInt
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.util.loginUser
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.util.Entry

class ChooseSongRoomActivity : EightSeatRoomActivity() {
    override val roomType: ChatRoomType
        get() = ChatRoomType.SONG

    override fun setupBaseView() {
        super.setupBaseView()
        // A seated user leaves the seat on click, except the member held in hallQueue, whose click
        // does nothing. An unseated user gets the apply dialog for the BOOS queue.
        view.findViewById<TextView>(R.id.tvJoin).setOnClickListener {
            if (selfQueue != null) {
                if (hallQueue != null && hallQueue?.queueMember != null &&
                    hallQueue?.queueMember?.userId == loginUser()
                ) {
                    return@setOnClickListener
                }
                userOffMic()
            } else {
                showApplyDialog(QueueType.BOOS)
            }
        }
    }

    override fun getRoomInfo(showLoading: Boolean) {
        super.getRoomInfo(showLoading)
        // Runs after the base load and fetches detail from the song path.
        mViewModel.loadDetailInfo(this, "chat/info/song")
    }

    override fun shouldAddQueue(queueInfo: QueueInfo): Boolean {
        // Accepts the seven seats 0..6 plus -2, so index 7 or -1 is rejected.
        return (queueInfo.index in 0..6) || queueInfo.index == -2
    }

    override fun parseQueue(queueInfo: QueueInfo): Boolean {
        // Only overwrites an entry that already holds the same index; an unknown index adds
        // nothing, and the result is true either way.
        val index = mQueueList.indexOfFirst { it.index == queueInfo.index }
        if (index != -1) {
            mQueueList[index] = queueInfo
        }
        return true
    }

    override fun initQueue(entries: List<Entry<String, String>>?) {
        super.initQueue(entries)
        // The check runs after super, so it reads selfQueue and the room detail as the base class
        // left them.
        checkSelfState()
    }

    override fun onQueueChange(queueChange: ChatRoomQueueChangeAttachment?) {
        super.onQueueChange(queueChange)
        checkSelfState()
    }

    override fun refreshRoomDetail(info: RoomDetailInfo) {
        super.refreshRoomDetail(info)
        checkSelfState()
    }

    override fun dismissApplyListDialog(code: String) {
        super.dismissApplyListDialog(code)
        // Reloads room info without a loading indicator once the apply list is dismissed.
        getRoomInfo(false)
    }

    private fun checkSelfState() {
        // If mRoomDetail has no value and the user holds no seat, the button is left as it was.
        when {
            selfQueue != null -> {
                view.findViewById<TextView>(R.id.tvJoin)?.text = "下麦"
                view.findViewById<TextView>(R.id.tvJoin)
                    ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                view.findViewById<ImageView>(R.id.tvMicState)?.visible()
            }
            else -> {
                mViewModel.mRoomDetail.value?.let {
                    if (it.boosQueueState == StateBoolean.YES || it.playerQueueState == StateBoolean.YES) {
                        // BOOS is chosen when both states are YES.
                        val type = if (it.boosQueueState == StateBoolean.YES) QueueType.BOOS else QueueType.PLAYER
                        mViewModel.getMicQueueInfo(this@ChooseSongRoomActivity, type) { json ->
                            val index = json.optInt("index")
                            // A positive index such as 3 is shown as the queue number on the round
                            // background. Zero or less sets the apply state for that type to NO,
                            // and the button is not changed here.
                            if (index > 0) {
                                view.findViewById<TextView>(R.id.tvJoin)?.text = index.toString()
                                view.findViewById<TextView>(R.id.tvJoin)
                                    ?.setBackgroundResource(R.mipmap.ic_chat_room_round)
                            } else {
                                mViewModel.updateApplyMicState(type, StateBoolean.NO)
                            }
                        }
                    } else {
                        view.findViewById<TextView>(R.id.tvJoin)?.text = "上麦"
                        view.findViewById<TextView>(R.id.tvJoin)
                            ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                        view.findViewById<ImageView>(R.id.tvMicState)?.gone()
                    }
                }
            }
        }
    }
}
