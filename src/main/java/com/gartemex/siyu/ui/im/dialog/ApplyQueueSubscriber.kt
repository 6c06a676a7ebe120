/*
 * Handles the response to the queue-apply request. A non-null JSON object is passed to the owning
 * dialog's parseQueueData, which fills the queue list, and a null body is ignored.
 */
package com.gartemex.siyu.ui.im.dialog

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonObject
import java.lang.reflect.Type

class ApplyQueueSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper?,
    private val type: Type?,
    helper1: RequestHelper?,
    type1: Type?,
    private val dialog: AudioRoomApplyMicDialog2
) : RespSubscriber<JsonObject>(helper1!!, type1) {
    override fun onSuccess(o: JsonObject?, msg: String?) {
        (o as JsonObject?)?.let {
            dialog.parseQueueData(it)
        }
    }

    /**
     * Returns the flag given at construction, and the dialog always passes true.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
