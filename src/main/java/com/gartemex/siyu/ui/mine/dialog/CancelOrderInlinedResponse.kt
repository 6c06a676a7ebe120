/*
 * Connects the cancel request's result back to the dialog that started it, while other outcomes go
 * through the base subscriber.
 */
package com.gartemex.siyu.ui.mine.dialog

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** Notifies the dialog listener and closes the dialog once the order is cancelled. */
class CancelOrderInlinedResponse(
        private val errorToast: Boolean,
        helper: RequestHelper,
        type: Type?,
        private val dialog: CancelOrderDialog
) : RespSubscriber<JsonElement>(helper, type) {

    override fun onSuccess(data: JsonElement, message: String?) {
        // The listener is told about the success with code 1 and an empty value before the dialog
        // is dismissed.
        dialog.dialogListener?.onClick(1, "")
        dialog.dismissAllowingStateLoss()
    }

    /**
     * The constructor flag decides whether the base subscriber shows failures as a toast.
     */
    override fun showToast() = errorToast

    override fun onError(code: Int, message: String?) {
        super.onError(code, message)
    }
}
