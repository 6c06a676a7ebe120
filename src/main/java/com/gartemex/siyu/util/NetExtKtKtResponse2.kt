/*
 * Adapts RespSubscriber to two callbacks: successes go to success with the message before the
 * response, errors go to errorCallback, and showToast returns the errorToast flag.
 */
package com.gartemex.siyu.util

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber

import java.lang.reflect.Type

class NetExtKtKtResponse2(private val success: (it: String, any: Any) -> Unit,
                          private val errorToast: Boolean,
                          private val errorCallback: (code: Int, msg: String) -> Unit,
                          private val helper: RequestHelper, private val type: Type, it: RequestHelper, respType: Type) :
    RespSubscriber<Any>(it, respType) {


    override fun onSuccess(resp: Any, msg: String) {
        success.invoke(msg, resp)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
        // Runs after the superclass's own handling; a null message becomes an empty string, so
        // errorCallback never receives null.
        errorCallback.invoke(code, msg ?: "")
    }
}
