package com.gartemex.siyu.net

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * Subscribes on the default schedulers and hands the parsed data to [success]; failures get the
 * default handling of [RespSubscriber].
 */
inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    errorToast: Boolean = true,
    noinline success: (T?) -> Unit
) {
    defaultScheduler().subscribe(object : RespSubscriber<T>(helper) {
        override fun onSuccess(resp: T?, msg: String?) {
            success(resp)
        }

        override fun showToast(): Boolean = errorToast
    })
}

/** A subscriber handing the parsed data to [success], for `flowable.subscribe(response<T>(helper) { ... })`. */
inline fun <reified T> response(
    helper: RequestHelper,
    errorToast: Boolean = true,
    noinline success: (T?) -> Unit
): RespSubscriber<T> = object : RespSubscriber<T>(helper) {
    override fun onSuccess(resp: T?, msg: String?) {
        success(resp)
    }

    override fun showToast(): Boolean = errorToast
}
