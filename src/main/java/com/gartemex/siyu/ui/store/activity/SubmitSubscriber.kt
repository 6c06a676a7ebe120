/*
 * Handles the reply to the order-creation request. A non-null order opens StoreOrderDetailActivity
 * with the order under "data" and finishes the confirm screen, so going back skips it. A null
 * order leaves the user on the confirm screen.
 */
package com.gartemex.siyu.ui.store.activity

import android.content.Intent
import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.store.bean.StoreOrder
import com.gartemex.siyu.util.fillIntentArguments
import java.lang.reflect.Type

class SubmitSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        type: Type?,
        private val activity: ConfirmOrderActivity
): RespSubscriber<StoreOrder?>(helper, type) {
    override fun onSuccess(data: StoreOrder?, msg: String?) {
        if (data != null) {
            val intent = Intent(activity, StoreOrderDetailActivity::class.java)
            fillIntentArguments(intent, arrayOf("data" to data))
            activity.startActivity(intent)
            // Finishing here means the confirm screen and its submit button are not reached again
            // with the back key.
            activity.finish()
        }
    }

    /**
     * Returns the constructor flag, which ConfirmOrderActivity sets to true for submission.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, message: String?) {
        super.onError(code, message)

    }
}
