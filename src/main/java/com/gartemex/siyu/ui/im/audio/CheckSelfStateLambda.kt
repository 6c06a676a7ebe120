/*
 * Handles a JSON reply holding the user's queue position: the "index" value is shown in the tvJoin
 * label on a round background before the apply-mic state is checked.
 */
package com.gartemex.siyu.ui.im.audio

import android.widget.TextView

import cn.kt.baselib.utils.optInt

import com.gartemex.siyu.R
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.StateBoolean
import com.google.gson.JsonObject

// 显示自己的排队位置，位置小于等于0时取消上麦申请状态
internal class CheckSelfStateLambda(private val type: QueueType, private val activity: BaseMFRoomActivity): (JsonObject) -> Unit {
    override fun invoke(json: JsonObject) {
        val index = json.optInt("index")
        activity.view!!.findViewById<TextView>(R.id.tvJoin)?.text = index.toString()
        activity.view!!.findViewById<TextView>(R.id.tvJoin)?.setBackgroundResource(R.mipmap.ic_chat_room_round)
        // A position of 0 or below sets the apply-mic state for this queue type to NO.
        if (index <= 0) {
            activity.mViewModel!!.updateApplyMicState(type, StateBoolean.NO)
        }
    }
}
