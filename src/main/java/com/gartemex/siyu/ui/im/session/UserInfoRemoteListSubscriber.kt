/*
 * Handles the reply to a multi-account lookup: the parsed users go to the success callback, and an
 * error code goes to the failure callback.
 */
package com.gartemex.siyu.ui.im.session

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log

import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.IMUserInfo
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import java.lang.reflect.Type

class UserInfoRemoteListSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val type: Type?,
                                   helper1: RequestHelper, type1: Type?, val cache: IMUserInfoCache,
                                   val successCallback: RequestCallback<List<NimUserInfo>>?,
                                   val failureCallback: RequestCallback<List<NimUserInfo>>?)
    : RespSubscriber<ArrayList<IMUserInfo>>(helper1, type1) {
    override fun onSuccess(data: ArrayList<IMUserInfo>?, message: String?) {
        // Unchecked cast: generics are erased at runtime, so the list is passed on as it is, not
        // converted.
        val objectList = data as ArrayList<NimUserInfo>?
        log(cache, "------http GET_CHAT_IM_USER_INFO2---->$objectList")
        // Null data calls neither callback.
        if (objectList != null) {
            successCallback?.onSuccess(objectList)

        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * The base handling runs first, then the failure callback receives the code.
     */
    override fun onError(i: Int, s: String?) {
        super.onError(i, s)
        failureCallback?.onFailed(i)
    }
}
