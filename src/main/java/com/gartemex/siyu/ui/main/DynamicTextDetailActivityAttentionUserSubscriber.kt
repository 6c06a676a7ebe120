/*
 * Handles the reply to a request to follow the author of the post shown in
 * DynamicTextDetailActivity. On success it sets the post bean's focus to StateBoolean.YES, stores
 * that bean as detailVo of the activity's loaded detail, and then calls refreshAttentStateUI with
 * it.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.google.gson.JsonObject
import java.lang.reflect.Type

class DynamicTextDetailActivityAttentionUserSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    type: Type,
    private val activity:DynamicTextDetailActivity,
    private val dynamic:DynamicBean
): RespSubscriber(helper, type) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onSuccess(response: Any, message: String) {
        val resp = response as JsonObject
        val state = StateBoolean.YES

        dynamic.focus = state
        // Skipped when no detail has been loaded yet, but the focus change and the redraw still
        // happen.
        activity.mDynamicDetail?.apply {
            detailVo = dynamic
        }
        activity.refreshAttentStateUI(
            dynamic
        )

    }

    override fun onError(code: Int, error: String) {
        super.onError(code, error)
    }
}
