/*
 * Adapts an SDK request result to the UI kit's SimpleCallback, treating code 200 as success and
 * passing the user and raw code on; a null callback is ignored.
 */
package com.gartemex.siyu.ui.im.session

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class AsyncUserInfoCallback(private val callback: SimpleCallback<NimUserInfo>?) : RequestCallbackWrapper<NimUserInfo>() {
    override fun onResult(code: Int, result: NimUserInfo?, exception: Throwable?) {
        if (callback != null) {
            callback.onResult(code == 200, result, code)
        }
    }
}
