/*
 * Completes the order-cancel request started by CancelQuickOrderActivity. On success it marks the
 * activity's result as RESULT_OK and closes it. On error it defers to the base class, leaving the
 * activity open for another attempt.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonElement

import java.lang.reflect.Type

class CancelOrderSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    helper1: RequestHelper, type1: Type?,
    private val activity: CancelQuickOrderActivity
) : RespSubscriber<JsonElement>(helper1, type1)
{
    override fun onSuccess(data: JsonElement?, message: String?)
    {
        // A null body throws here, so setResult and finish run only with a non-null body.
        val data1 = data as JsonElement
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun showToast() = errorToast

    override fun onError(code: Int, message: String?)
    {
        super.onError(code, message)
    }
}
