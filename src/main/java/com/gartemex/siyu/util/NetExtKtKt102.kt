/*
 * Turns RespSubscriber results into a (msg, data) lambda call; the base is built from
 * subscriberHelper and subscriberType, and errorToast answers showToast.
 */
package com.gartemex.siyu.util

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import java.lang.reflect.Type

/**
 * Forwards a successful response to [success]; [errorToast] decides whether errors are toasted.
 */
class NetExtKtKt102(private val success: (String, Any?) -> Unit, private val errorToast: Boolean, private val helper: RequestHelper,
                  private val type: Type?, subscriberHelper: RequestHelper, subscriberType: Type?
) : RespSubscriber<Any?>(subscriberHelper, subscriberType) {

    override fun onSuccess(data: Any?, msg: String) {
        // Argument order flips: the base gives data first, the lambda takes msg first.
        success.invoke(msg, data)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        // Errors get only RespSubscriber's default handling, with no caller callback.
        super.onError(code, msg)
    }
}
