/*
 * Runs an entertainment-type chat room on EightSeatRoomActivity. It loads detail from the
 * entertainment path, keeps queue entries at indexes 0 to 6 and -2, and overwrites stored entries
 * by index. It also maps queue indexes onto the base class's volume positions. After the queue is
 * built, after each queue change and after each detail refresh, checkSelfState updates tvJoin from
 * the user's seat and any pending application.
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
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment
import com.netease.nimlib.sdk.util.Entry

class EntertainmentRoomActivity : EightSeatRoomActivity() {
    override val roomType: ChatRoomType
        get() = ChatRoomType.ENTERTAINMENT

    override fun setupBaseView() {
        super.setupBaseView()

        // A seated user always leaves on click, with no hall-seat exception. Otherwise the apply
        // dialog uses the PLAYER queue.
        view.findViewById<TextView>(R.id.tvJoin).setOnClickListener {
            if (selfQueue != null) {
                userOffMic()
            } else {
                showApplyDialog(QueueType.PLAYER)
            }
        }
    }

    override fun getRoomInfo(showLoading: Boolean) {
        super.getRoomInfo(showLoading)
        // Detail is requested from the entertainment path after the base room-info load.
        mViewModel.loadDetailInfo(this, "chat/info/yule")
    }

    override fun shouldAddQueue(queueInfo: QueueInfo): Boolean {
        // Indexes 0..6 and -2 pass the filter, while 7 or -1 do not.
        return (queueInfo.index in 0..6) || queueInfo.index == -2
    }

    override fun parseQueue(queueInfo: QueueInfo): Boolean {
        // Replacement only; entries with an index not already stored are not added. The result is
        // true in every case.
        val index = mQueueList.indexOfFirst { it.index == queueInfo.index }
        if (index != -1) {
            mQueueList[index] = queueInfo
        }
        return true
    }

    override fun initQueue(entries: List<Entry<String, String>>?) {
        super.initQueue(entries)
        // Calling super first lets the check read the queue state the base class has just built.
        checkSelfState()
    }

    override fun onQueueChange(queueChange: ChatRoomQueueChangeAttachment?) {
        super.onQueueChange(queueChange)
        checkSelfState()
    }

    override fun updateStatus(volume: Int, itemIndex: Int) {
        // Index -2 maps to position 0 and each seat shifts up by one, so seat 0 becomes 1 and seat
        // 6 becomes 7. This covers positions 0 through 7.
        if (itemIndex == -2) {
            super.updateStatus(volume, 0)
        } else {
            super.updateStatus(volume, itemIndex + 1)
        }
    }

    override fun refreshRoomDetail(info: RoomDetailInfo) {
        super.refreshRoomDetail(info)
        checkSelfState()
    }

    private fun checkSelfState() {
        when {
            // A held seat sets the leave label, the oval background and a visible mic-state icon.
            selfQueue != null -> {
                view.findViewById<TextView>(R.id.tvJoin)?.text = "下麦"
                view.findViewById<TextView>(R.id.tvJoin)
                    ?.setBackgroundResource(R.mipmap.ic_chat_room_oval)
                view.findViewById<ImageView>(R.id.tvMicState)?.visible()
            }
            else -> {
                mViewModel.mRoomDetail.value?.let {
                    // True when either the BOOS or the PLAYER application flag is YES; BOOS takes
                    // priority when selecting the queue type.
                    val showOff = it.boosQueueState == StateBoolean.YES || it.playerQueueState == StateBoolean.YES
                    if (showOff) {
                        val type =
                            if (it.boosQueueState == StateBoolean.YES) QueueType.BOOS else QueueType.PLAYER
                        mViewModel.getMicQueueInfo(this@EntertainmentRoomActivity, type) { json ->
                            val index = json.optInt("index")
                            // A positive position, for example 4, replaces the label with "4" on
                            // the round background. Zero or less sets the apply state of that type
                            // to NO.
                            if (index > 0) {
                                view.findViewById<TextView>(R.id.tvJoin)?.text = index.toString()
                                view.findViewById<TextView>(R.id.tvJoin)
                                    ?.setBackgroundResource(R.mipmap.ic_chat_room_round)
                            } else {
                                mViewModel.updateApplyMicState(type, StateBoolean.NO)
                            }
                        }
                    } else {
                        // With no seat and no application, the join label, the oval background and
                        // a hidden mic-state icon are restored.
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
