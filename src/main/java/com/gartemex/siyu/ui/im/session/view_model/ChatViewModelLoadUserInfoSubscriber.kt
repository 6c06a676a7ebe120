/*
 * Handles the partner profile lookup by storing the first returned user on the view model's
 * userInfo; a null or empty list leaves it unchanged.
 */
package com.gartemex.siyu.ui.im.session.view_model

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.model.IMUserInfo
import java.lang.reflect.Type

class ChatViewModelLoadUserInfoSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper?,
    type: Type?,
    private val model: ChatViewModel
) :
    RespSubscriber<ArrayList<IMUserInfo>>(helper!!, type) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onSuccess(data: ArrayList<IMUserInfo>?, msg: String?) {
        data?.apply {
            if (this.isNotEmpty()) model.userInfo.value = this[0]
        }
    }
}
