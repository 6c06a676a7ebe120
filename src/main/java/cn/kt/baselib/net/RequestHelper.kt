package cn.kt.baselib.net

import io.reactivex.disposables.Disposable

/**
 * What a request needs from the screen (or view model) that starts it: keeping its subscription
 * until the host goes away, closing the progress state when it ends, and showing an error.
 */
interface RequestHelper {
    fun onBindHelper(disposable: Disposable)

    fun onRequestFinish()

    fun errorToast(msg: String?)
}
