/*
 * Handles the reply to a single-account lookup started by IMUserInfoCache. The first returned user
 * goes to every callback waiting for that account in requestUserInfoMap. The entry is then
 * removed, so the next lookup sends a new request.
 */
package com.gartemex.siyu.ui.im.session

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log

import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.IMUserInfo
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import java.lang.reflect.Type

class UserInfoRemoteSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val type: Type?,
                               helper1: RequestHelper, type1: Type?,
                               val cache: IMUserInfoCache, val account: String) : RespSubscriber<ArrayList<IMUserInfo>>(helper1, type1) {

    override fun onSuccess(data: ArrayList<IMUserInfo>?, message: String?) {
        // Null data becomes an empty list, so the waiting callbacks still run and receive null.
        val objectList = (data ?: ArrayList()) as ArrayList<NimUserInfo>?
        log(cache, "------http GET_CHAT_IM_USER_INFO---->$objectList")
        if (objectList != null) {
            var nimUserInfo: NimUserInfo? = null
            // Relies on the entry that was created before the request was sent; a lookup made
            // without a callback has an empty list and skips notification.
            val hasCallback = cache.requestUserInfoMap[account]!!.size > 0
            if (objectList.isNotEmpty()) {
                // Only the first returned user is used. An empty list, or no data at all, gives every
                // waiting callback null.
                nimUserInfo = objectList[0]
            }
            if (hasCallback) {
                cache.requestUserInfoMap[account]?.let {
                    for (c in it) {
                        c.onSuccess(nimUserInfo)
                    }
                }
            }
            // The entry is removed even when there are no callbacks, so the account can be
            // requested again.
            cache.requestUserInfoMap.remove(account)
        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(i: Int, s: String?) {
        super.onError(i, s)
        // release the pending request so the account can be queried again
        cache.requestUserInfoMap.remove(account)?.forEach { it.onFailed(i) }
    }
}
