/*
 * Handles a successful delete of one user media file by dropping that file from the activity's
 * cached user and redrawing. The activity's refreshUI then shows the reduced list.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.bean.UserInfoFile
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class DeleteUserResourceSubscriber(
    private val errorToast: Boolean, private val helper: RequestHelper,
    private val type: Type, helper1: RequestHelper, type1: Type,
    private val activity: EditUserInfoActivity, private val file: UserInfoFile
) :
    RespSubscriber<Any>(helper1, type1) {

    override fun onSuccess(data: Any, message: String) {
        // The cast only checks the response shape; a body that is not a JsonObject throws
        // ClassCastException before any local state changes.
        data as JsonObject
        // The entry is found by equality, so nothing is removed if it is absent or the user or
        // list is null, but refreshUI still runs.
        val index = activity.mUser?.infoFileApplyList?.indexOf(file)
        if (index != null && index != -1) {
            activity.mUser?.infoFileApplyList?.removeAt(index)
        }
        activity.refreshUI()
    }

    /**
     * Returning errorToast lets the caller decide whether the base subscriber shows failure
     * toasts.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

}
