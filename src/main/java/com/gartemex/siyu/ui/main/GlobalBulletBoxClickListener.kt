/*
 * On click, logs the activity's current order data, then sends a PUT to play/order/accept with the
 * logged-in user and the bean's showId as the order id. The reply goes to
 * GlobalBulletBoxSubscriber, which gets the activity and this listener.
 */
package com.gartemex.siyu.ui.main

import android.view.View

import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log

import com.gartemex.siyu.net.Api
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

class GlobalBulletBoxClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.log("haoran 收到订单 id = ${activity.bean?.showId}  showid=${activity.bean?.showId}  content=${activity.content}")
        // If activity.bean is null, the orderId entry in the map is null.
        Api.get().put("play/order/accept", mapOf("userId" to activity.loginUser(), "orderId" to activity.bean?.showId).toRequestBody())
                .defaultScheduler()
                .subscribe(GlobalBulletBoxSubscriber(false, activity, null, activity, null, this, this))
    }
}
