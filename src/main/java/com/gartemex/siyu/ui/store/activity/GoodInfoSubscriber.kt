/*
 * Handles the goods lookup started from the order screen. A non-null StoreGoodsBean goes into an
 * Intent under the key "data" and opens StoreGoodsDetailActivity for a result. A null body opens
 * nothing.
 */
package com.gartemex.siyu.ui.store.activity

import android.content.Intent

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.util.fillIntentArguments

import java.lang.reflect.Type

class GoodInfoSubscriber(private val errorToast: Boolean,
                         private val helper: RequestHelper,
                         type: Type?,
                         private val activity: StoreOrderDetailActivity) : RespSubscriber<StoreGoodsBean>(helper, type) {

    override fun onSuccess(data: StoreGoodsBean?, msg: String?) {
        data?.let {
            val intent = Intent(activity, StoreGoodsDetailActivity::class.java)
            fillIntentArguments(intent, arrayOf("data" to it))
            // Request code 1 differs from the code 2 that
            // StoreOrderDetailActivity.onActivityResult checks, so coming back from the goods
            // screen does not reload the order.
            activity.startActivityForResult(intent, 1)
        }
    }

    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
