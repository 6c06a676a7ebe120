/*
 * Handles the response to the cancel-queue request. Any success closes the dialog whatever the
 * body holds, and the flag given at construction decides whether errors are toasted.
 */
package com.gartemex.siyu.ui.im.dialog

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CancelQueueSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper?,
    private val type: Type?,
    helper1: RequestHelper?,
    type1: Type?,
    private val dialog: AudioRoomApplyMicDialog2
) : RespSubscriber<JsonElement>(helper1!!, type1) {
    override fun onSuccess(o: JsonElement?, msg: String?) {
        // The state-loss variant does not throw if the fragment state was already saved.
        dialog.dismissAllowingStateLoss()
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
