/*
 * Handles the response to an off-mic request: on success it clears the activity's queue, role and
 * apply-mic state, and it reports each outcome to block.
 */
package com.gartemex.siyu.ui.im.audio

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.model.RoomMessage
import com.google.gson.JsonElement
import java.lang.reflect.Type

class UserOffMicSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    type: Type,
    private val activity: BaseAudioActivity,
    private val block: (Boolean) -> Unit
) : RespSubscriber<JsonElement>(helper, type) {
    override fun onSuccess(data: JsonElement?, msg: String?) {
        activity.selfQueue = null
        activity.updateRole(true)
        activity.mViewModel.updateApplyMicState(null, StateBoolean.NO)
        activity.mViewModel.lineUpChanged(RoomMessage("", ""))
        block(true)
    }

    /**
     * The constructor flag decides whether error toasts are shown.
     */
    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String?) {
        // The base error handling runs first, then block receives false.
        super.onError(code, msg)
        block(false)
    }
}
