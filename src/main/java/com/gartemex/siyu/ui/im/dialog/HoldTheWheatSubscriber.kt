/*
 * Closes AudioRoomUserPageDialog once its forced-mic request finishes, whether it succeeds or
 * fails. Error reporting is left to the base RespSubscriber, and the caller's flag controls the
 * toast.
 */
package com.gartemex.siyu.ui.im.dialog

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonObject
import java.lang.reflect.Type

class HoldTheWheatSubscriber(private val errorToast: Boolean, helper: RequestHelper, type: Type?,
                             private val dialogFragment: AudioRoomUserPageDialog) : RespSubscriber<JsonObject>(helper, type) {

    override fun onSuccess(response: JsonObject?, msg: String?) {
        dialogFragment.getDialog()?.dismiss()
    }

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
        // The base error handling runs first, so any toast is raised before the dialog goes away.
        dialogFragment.getDialog()?.dismiss()
    }

}
