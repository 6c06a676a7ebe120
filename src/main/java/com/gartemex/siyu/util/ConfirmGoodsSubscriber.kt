/*
 * Handles the goods-order confirm response. On success it sends a local store-order refresh
 * broadcast, toasts that receipt was confirmed and then runs the owning ConfirmGoodsAction's
 * block. Errors go to RespSubscriber's handling, and errorToast decides whether it toasts.
 */
package com.gartemex.siyu.util

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber

import java.lang.reflect.Type

import splitties.toast.toast

internal class
ConfirmGoodsSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    requestHelper: RequestHelper,
    requestType: Type?,
    private val outer: ConfirmGoodsAction
) : RespSubscriber<Any>(requestHelper, requestType) {
    override fun showToast(): Boolean = errorToast

    override fun onSuccess(obj: Any?, msg: String?) {
        val activity = outer.activity
        activity.sendLocalBroadcast("com.gartemex.siyu.action.refresh_store_order")
        activity.toast("确认收货成功")
        outer.block()
    }

    override fun onError(code: Int, errorMsg: String?) {
        super.onError(code, errorMsg)
    }
}
