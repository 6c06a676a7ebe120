/*
 * Handles a tap on the floating room window. It removes the float tagged "chatRoom", marks the
 * audio room as open rather than floating, clears the saved float room id and brings the app's
 * task to the front.
 */
package com.gartemex.siyu.ui.im.audio

import android.view.View

import com.gartemex.siyu.util.Const
import com.gartemex.siyu.util.taskFront
import com.lzf.easyfloat.EasyFloat
import com.tencent.mmkv.MMKV

internal class FloatWindowClickListener(private val activity: BaseAudioActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.clearEasyFloataAnimation()
        EasyFloat.dismissAppFloat("chatRoom")
        Const.isChatFloat = false
        Const.isAudioOpen = true
        // Saving an empty id here keeps the float room id from pointing at a room once its float
        // is gone.
        MMKV.defaultMMKV().encode("floatRoomID", "")
        activity.context?.let {  context->
            taskFront(context, FloatWindowTaskFront)
        }
    }
}
