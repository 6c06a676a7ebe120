/*
 * Handles the server reply after a refund is agreed on an order. On success it sends an order
 * message with type 8 for the activity's current order and then reloads the order details through
 * getData.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.util.safrSendOrderMsg
import java.lang.reflect.Type

class GodOrderDetailActivityAgreeRefundedResponse(private val errorToast: Boolean, helper: RequestHelper, type: Type?, private val activity: GodOrderDetailActivity) :
    RespSubscriber<OrderBean>(helper, type) {
    override fun onSuccess(t: OrderBean?, msg: String?) {
        // If the activity has no order loaded, an empty id is sent.
        val orderId1: String = activity.mOrder?.showId ?: ""

        activity.safrSendOrderMsg(orderId1, "", "", 8, "")
        activity.getData()
    }

    /**
     * Whether a toast is shown comes from the constructor flag.
     */
    override fun showToast(): Boolean {
        return errorToast
    }
}
