/*
 * Shows a customer-service contact dialog from a server response. The JSON's body string becomes
 * both the dialog text and the number that ContactCallListener dials on confirm, and the
 * activity's fragment manager hosts the dialog.
 */
package com.gartemex.siyu.util

import androidx.core.os.bundleOf

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.optString

import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonObject

import java.lang.reflect.Type

class ContactSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val type: Type?, requestHelper: RequestHelper, requestType: Type?, val activity: BaseActivity)
    : RespSubscriber<Any>(requestHelper, requestType) {
    override fun showToast(): Boolean = errorToast

    override fun onSuccess(obj: Any?, msg: String?) {
        (obj as JsonObject?)?.let { json ->
            val body = json.optString("body")
            ConfirmDialog().apply {
                arguments = bundleOf("title" to "联系客服", "msg" to body)
                setDialogListener(ContactCallListener(body, this@ContactSubscriber))
            }.show(activity.supportFragmentManager, "contact")
        }
    }

    override fun onError(code: Int, errorMsg: String?) {
        super.onError(code, errorMsg)
    }
}
