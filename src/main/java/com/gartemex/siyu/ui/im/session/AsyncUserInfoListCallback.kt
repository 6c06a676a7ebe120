/*
 * Adapts an SDK user-list result to the UI kit's SimpleCallback: the result is copied into a new
 * mutable list and passed on, with code 200 meaning success.
 */
package com.gartemex.siyu.ui.im.session

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class AsyncUserInfoListCallback(private val callback: SimpleCallback<MutableList<NimUserInfo>>?) : RequestCallbackWrapper<List<NimUserInfo>>() {
    override fun onResult(code: Int, result: List<NimUserInfo>?, exception: Throwable?) {
        // A null result becomes an empty list, so the callback never receives null.
        val users: MutableList<NimUserInfo> = ArrayList()
        if (result != null) {
            users.addAll(result)
        }
        if (callback != null) {
            callback.onResult(code == 200, users, code)
        }
    }
}
