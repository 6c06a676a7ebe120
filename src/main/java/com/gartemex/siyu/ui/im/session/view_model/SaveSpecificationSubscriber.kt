/*
 * Handles the save-specification response by posting the server's message string into
 * mSaveSpecificationLive. The JSON body is not used. Errors get only the base class handling, and
 * showToast returns the errorToast flag given at construction.
 */
package com.gartemex.siyu.ui.im.session.view_model

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonObject

import java.lang.reflect.Type

class SaveSpecificationSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    helper1: RequestHelper, type1: Type?,
    private val viewModel: UserInfoViewMode
) : RespSubscriber<JsonObject>(helper1, type1)
{
    override fun onSuccess(data: JsonObject?, message: String?)
    {
        // data may be null when the response carries no body.
        val data1 = data
        // The message is posted even when the body is null, so observers get the server text
        // either way.
        viewModel.mSaveSpecificationLive.value = message
    }
	
	override fun showToast() = errorToast
	
	override fun onError(code: Int, message: String?)
	{
		super.onError(code, message)
	}

}
