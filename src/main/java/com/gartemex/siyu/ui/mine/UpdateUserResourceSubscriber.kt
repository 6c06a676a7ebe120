/*
 * Handles the server's reply after a media change by replacing the cached user's file apply list
 * with the returned one. The activity then rebuilds its media views from that response.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.RespSubscriber
import java.lang.reflect.Type

internal class UpdateUserResourceSubscriber(
    private val errorToast: Boolean, private val helper: RequestHelper,
    private val type: Type, helper1: RequestHelper, type1: Type,
    private val activity: EditUserInfoActivity
) :
    RespSubscriber<Any>(helper1, type1) {

    override fun onSuccess(data: Any, message: String) {
        // A null response clears the list to an empty one and skips refreshMedias, so the views
        // keep their old content.
        val resource = data as UserBean?
        activity.mUser?.infoFileApplyList = resource?.infoFileApplyList ?: arrayListOf()
        resource?.let {
            activity.refreshMedias(it)
        }

    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
