/*
 * Stores the fetched post detail in the activity and redraws the screen from it. It then performs
 * the action the activity was opened for: clickType 1 opens commenting and 2 shows the reward
 * dialog.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import java.lang.reflect.Type

class DynamicTextDetailActivityDataSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    type: Type,
    private val activity:DynamicTextDetailActivity
): RespSubscriber(helper, type) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onSuccess(response: Any, message: String) {
        val resp = response as DynamicDetailBean
        activity.mDynamicDetail=resp
        resp?.apply {
            activity.refreshUI(resp)
        }
        // Runs after mDynamicDetail is set, so goComment and showRewardDialog see the loaded
        // detail. Any clickType other than 1 or 2 does nothing further.
        when(activity.clickType){
            1->{
                activity.goComment()
            }
            2->{
                activity.showRewardDialog()
            }
        }
    }

    override fun onError(code: Int, error: String) {
        super.onError(code, error)
    }
}
