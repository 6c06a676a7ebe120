/*
 * Handles the float-window creation result: on success it stores the room id in MMKV, sets the
 * float flags and sends the audio activity's task to the back.
 */
package com.gartemex.siyu.ui.im.audio

import android.view.View
import com.gartemex.siyu.util.Const
import com.gartemex.siyu.util.taskFront
import com.tencent.mmkv.MMKV

internal class FloatCreateResult(private val config: FloatWindowConfig) : (Boolean, String?, View?) -> Unit {
    override fun invoke(success: Boolean, msg: String?, view: View?) {
        // On failure nothing changes, and msg and view go unused.
        if (success) {
            MMKV.defaultMMKV().encode("floatRoomID", config.audioActivity.roomId)
            Const.isChatFloat = true
            Const.isAudioOpen = false
            config.audioActivity.activity?.moveTaskToBack(true)
            config.audioActivity.context?.let { ctx -> ctx.taskFront(UiNotImFilter) }
        }
    }
}
