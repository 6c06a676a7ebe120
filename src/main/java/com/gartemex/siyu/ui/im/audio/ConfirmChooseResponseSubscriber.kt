/*
 * Handles a successful confirm-choose request: the chosen userId is stored on the activity, each
 * queue slot's member is flagged selected only if it matches that id, and the queue list is
 * redrawn; error toasts follow errorToast.
 */
package com.gartemex.siyu.ui.im.audio

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonElement

import java.lang.reflect.Type

// 确认选择响应
class ConfirmChooseResponseSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    type: Type,
    private val activity: BaseMFRoomActivity,
    private val userId: String
) : RespSubscriber<JsonElement>(helper, type) {
    override fun onSuccess(data: JsonElement?, message: String?) {
        //确认选择成功更新房间当前的选择人员ID
        activity.mChooseId = userId
        // The isNotEmpty check means an empty chosen id leaves every member unselected, even
        // members whose own userId is blank.
        for (queueInfo in activity.mQueueList) {
            queueInfo!!.queueMember?.isSelected = queueInfo.queueMember?.userId == activity.mChooseId && activity.mChooseId!!.isNotEmpty()
        }
        activity.queueAdapter.notifyDataSetChanged()
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(errorCode: Int, errorMsg: String?) {
        super.onError(errorCode, errorMsg)
    }
}
