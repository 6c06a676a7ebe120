/*
 * Dialog-button callback that, only when button 1 is pressed, shows a non-cancelable dialog and
 * PUTs the order id to the goods-order confirm endpoint, passing the result to
 * ConfirmGoodsSubscriber with itself as owner.
 */
package com.gartemex.siyu.util

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.net.Api

internal class
ConfirmGoodsAction(
    val activity: BaseActivity,
    val id: String,
    val block: () -> Unit
) :
    (Int, String?) -> Unit {
    override fun invoke(which: Int, input: String?) {
        // 1 = confirm button
        if (which == 1) {
            activity.showDialog(canCancel = false)
            Api.get().put("user/goodsOrder/confirm", mapOf("id" to id)).defaultScheduler()
                .subscribe(ConfirmGoodsSubscriber(true, activity, null, activity, null, this))
        }
    }
}
