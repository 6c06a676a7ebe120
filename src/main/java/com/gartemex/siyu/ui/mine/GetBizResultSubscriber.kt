/*
 * Handles the server reply to the bizId result query that CertificationActivity sends after the
 * SDK pass. On success it shows a success toast, sets RESULT_OK and finishes the activity. Errors
 * go to RespSubscriber's handling, and showToast returns the errorToast flag, which the activity
 * passes as true.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.widget.Toast
import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonElement
import java.lang.reflect.Type

class GetBizResultSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    helper1: RequestHelper,
    type1: Type?,
    private val activity: CertificationActivity
) : RespSubscriber<JsonElement>(helper1, type1) {
    override fun onSuccess(obj: JsonElement?, message: String?) {
        val jsonElement = obj as JsonElement?
        Toast.makeText(activity.applicationContext, "认证成功", Toast.LENGTH_SHORT).show()

        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(errCode: Int, message: String?) {
        super.onError(errCode, message)
    }
}
