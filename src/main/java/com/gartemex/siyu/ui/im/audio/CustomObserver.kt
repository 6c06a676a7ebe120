package com.gartemex.siyu.ui.im.audio

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber

/**
 * Room request subscriber: doOnSucceeded gets the parsed data, doOnComplete runs once the request
 * ends either way; toast says whether failures are shown to the user.
 */
internal abstract class CustomObserver<T>(helper: RequestHelper, private val toast: Boolean) :
    RespSubscriber<T>(helper) {

    abstract fun doOnSucceeded(t: T?)

    open fun doOnComplete() {}

    /** Closes the loading dialog of the screen that started the request. */
    fun hideDialog() {
        reference?.get()?.onRequestFinish()
    }

    override fun onSuccess(resp: T?, msg: String?) = doOnSucceeded(resp)

    override fun showToast() = toast

    override fun onComplete() {
        super.onComplete()
        doOnComplete()
    }

    override fun onError(t: Throwable) {
        super.onError(t)
        doOnComplete()
    }
}
