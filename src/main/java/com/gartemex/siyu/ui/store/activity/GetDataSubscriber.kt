/*
 * Handles the order-detail reply: a non-null StoreOrder replaces the activity's mOrder, and the
 * screen is redrawn either way.
 */
package com.gartemex.siyu.ui.store.activity

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.store.bean.StoreOrder

import java.lang.reflect.Type

class GetDataSubscriber(private val errorToast: Boolean,
                        private val helper: RequestHelper,
                        type: Type?,
                        private val activity: StoreOrderDetailActivity) : RespSubscriber<StoreOrder>(helper, type) {

    override fun onSuccess(data: StoreOrder?, msg: String?) {
        // A null body keeps the order taken from the intent, so refreshUI still reads an
        // initialized mOrder.
        if (data != null)
            activity.mOrder = data

        activity.refreshUI()
    }

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
