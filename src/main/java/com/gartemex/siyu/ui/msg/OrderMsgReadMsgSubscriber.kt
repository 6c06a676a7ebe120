/*
 * Handles the reply to an order-message mark-as-read request. On success it sets the message's
 * lookState to ALREADY_READING and redraws the whole list, ignoring the response body. Errors go
 * to the base handler unchanged.
 */
package com.gartemex.siyu.ui.msg

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.OrderMsgBean
import java.lang.reflect.Type

class OrderMsgReadMsgSubscriber(private val errorToast: Boolean, private val activity: OrderMsgActivity, helper: RequestHelper, t: Type?, private val info: OrderMsgBean) : RespSubscriber<Any>(helper, t) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onSuccess(t: Any?, message: String?) {
        info.lookState = "ALREADY_READING"
        activity.adapter.notifyDataSetChanged()
    }

    override fun onError(code: Int, message: String?) {
        super.onError(code, message)
    }

}
