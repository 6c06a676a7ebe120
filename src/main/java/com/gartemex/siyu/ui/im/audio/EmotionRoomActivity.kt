/*
 * Drives an emotion-type chat room built on EightSeatRoomActivity. Room detail comes from the
 * emotion path through loadDetailInfoRefresh. Queue entries are limited to indexes 0 to 6 and -2
 * and are replaced by matching index. Each queue build, queue change and detail refresh ends in
 * checkSelfState, which sets the tvJoin label, background and mic-state icon from the current seat
 * and application state.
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

class EmotionRoomActivity : EightSeatRoomActivity() {
    override val roomType: ChatRoomType
        get() = ChatRoomType.EMOTION

    override fun setupBaseView() {
        super.setupBaseView()
        // Members without a seat apply through the BOOS queue. Seated members step down, but the
        // click is ignored when the current user is the hallQueue member.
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

    override fun shouldAddQueue(queueInfo: QueueInfo): Boolean {
        // Only indexes 0 through 6 and -2 are kept; for example, 8 is dropped.
        return (queueInfo.index in 0..6) || queueInfo.index == -2
    }

    override fun parseQueue(queueInfo: QueueInfo): Boolean {
        // A queue item whose index matches no stored entry is ignored, but true is still returned.
        val index = mQueueList.indexOfFirst { it.index == queueInfo.index }
        if (index != -1) {
            mQueueList[index] = queueInfo
        }
        return true
    }

    override fun getRoomInfo(showLoading: Boolean) {
        super.getRoomInfo(showLoading)
        // This uses loadDetailInfoRefresh on the emotion path after the base-class load.
        mViewModel.loadDetailInfoRefresh(this, "chat/info/emotion")
    }

    override fun initQueue(entries: List<Entry<String, String>>?) {
        super.initQueue(entries)
        // Ordered after super so the button check sees the state that super has just processed.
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
        // Dismissing the apply list triggers a silent room-info reload.
        getRoomInfo(false)
    }

    private fun checkSelfState() {
        when {
            // The seated case wins first; the detail flags are only consulted when selfQueue is
            // null.
            selfQueue != null -> {
                view.findViewById<TextView>(R.id.tvJoin)?.text = "下麦"
                view.findViewById<TextView>(R.id.tvJoin)
                    ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                view.findViewById<ImageView>(R.id.tvMicState)?.visible()
            }
            else -> {
                mViewModel.mRoomDetail.value?.let {
                    if (it.boosQueueState == StateBoolean.YES || it.playerQueueState == StateBoolean.YES) {
                        // When both flags are YES, the BOOS queue is queried.
                        val type = if (it.boosQueueState == StateBoolean.YES) QueueType.BOOS else QueueType.PLAYER
                        mViewModel.getMicQueueInfo(this@EmotionRoomActivity, type) { json ->
                            val index = json.optInt("index")
                            // If the server reports position 2, the button shows "2" on a round
                            // background. A non-positive index means no live application, so the
                            // apply state is reset to NO.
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
