/*
 * Applies a successful hometown update locally by writing the value to the cached user and to the
 * on-screen text.
 */
package com.gartemex.siyu.ui.mine

import android.widget.TextView
import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class UpdateHometownSubscriber(
    private val errorToast: Boolean, private val helper: RequestHelper,
    private val type: Type, helper1: RequestHelper, type1: Type,
    private val activity: EditUserInfoActivity, private val hometown: String
) :
    RespSubscriber<Any>(helper1, type1) {

    override fun onSuccess(data: Any, message: String) {
        data as JsonObject
        // If mUser is null the model is skipped, yet the TextView below is still updated to the
        // new hometown.
        activity.mUser?.hometown = hometown
        activity.findViewById<TextView>(R.id.tv_hometown).text = hometown
    }

    override fun showToast(): Boolean {
        return errorToast
    }

}
