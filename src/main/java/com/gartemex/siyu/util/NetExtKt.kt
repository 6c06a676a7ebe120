package com.gartemex.siyu.util

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.RespSubscriber
import io.reactivex.Flowable
import okhttp3.ResponseBody
import java.lang.reflect.Type

/**
 * Subscribes on the default schedulers and hands the result to [success];
 * failures go through the default handling first and then to [error].
 */
 inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    errorToast: Boolean = true,
    type: Type? = null,
    noinline success: (String, T) -> Unit,
    noinline error: (Int, String) -> Unit
) {
    this.defaultScheduler().subscribe(
        object : RespSubscriber<T>(helper, type) {
            override fun onSuccess(data: T, msg: String) {
                // Arguments are swapped for the callback: [success] takes the message first, then
                // the data.
                success.invoke(msg, data)
            }

            override fun showToast(): Boolean {
                // Each call returns its own [errorToast] flag to the base subscriber.
                return errorToast
            }

            override fun onError(code: Int, msg: String?) {
                // Default handling runs before [error], so the caller's callback always comes
                // after it.
                super.onError(code, msg)
                error.invoke(code, msg ?: "")
            }
        }
    )
}

/**
 * Subscribes on the default schedulers and hands the result to [success];
 * failures only get the default handling.
 */
inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    errorToast: Boolean = true,
    type: Type? = null,
    noinline success: (String, T) -> Unit
) {
    this.defaultScheduler().subscribe(
        object : RespSubscriber<T>(helper, type) {
            override fun onSuccess(data: T, msg: String) {
                // Same swap as above: message first, then data.
                success.invoke(msg, data)
            }

            override fun showToast(): Boolean {
                return errorToast
            }
        }
    )
}
