/*
 * Finishes an evaluation submit. On success it sends an order message for the activity's mOrder,
 * shows a toast, and finishes MyEvaluateActivity with RESULT_OK.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.sendOrderIMMessage

import java.lang.reflect.Type

import splitties.toast.toast

class SubmitSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val type: Type, baseHelper: RequestHelper, baseType: Type, private val activity: MyEvaluateActivity) : RespSubscriber<Any>(baseHelper, baseType) {
    override fun onSuccess(data: Any?, message: String?) {
        // Null order fields are sent as empty strings, and playImCode fills both the first and the
        // fourth arguments.
        activity.mOrder.let {
            sendOrderIMMessage(it.playImCode ?: "", it.showId ?: "", 5, it.playImCode ?: "", "")
        }
        activity.toast("评价成功")
        // RESULT_OK is set before finish, so the launching screen's onActivityResult sees that the
        // submit succeeded.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
