/*
 * Adapts RespSubscriber to one success callback: onSuccess forwards to success, and showToast
 * returns the errorToast flag fixed at construction.
 */
package com.gartemex.siyu.util

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber

import java.lang.reflect.Type

class NetExtKtKtResponseInlinedResponse2(private val success: (it: String, any: Any) -> Unit, private val errorToast:Boolean, private val helper: RequestHelper, private val type: Type, it: RequestHelper, respType: Type) :
    RespSubscriber<Any>(it, respType) {
    override fun onSuccess(resp: Any, msg: String) {
        // Message goes first, response second, reversing onSuccess's order.
        success.invoke(msg, resp)
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
