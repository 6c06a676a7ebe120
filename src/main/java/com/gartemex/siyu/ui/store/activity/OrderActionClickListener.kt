/*
 * Handles the order detail's action button. A delivering order gets a confirm-receipt dialog that
 * reloads the order when confirmed. Otherwise, an order that can be evaluated opens the evaluation
 * screen for a result. Any other state does nothing.
 */
package com.gartemex.siyu.ui.store.activity

import android.content.Intent
import android.view.View
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.showConfirmGoodsDialog

class OrderActionClickListener(private val activity: StoreOrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Delivering is checked first, so it wins if both conditions hold.
        if (activity.mOrder.isDelivering) {
            activity.showConfirmGoodsDialog(activity.mOrder.id ?: "") {//确认收货
                activity.getData()
            }
        } else if (activity.mOrder.canEvaluate()) {//去评价
            val intent = Intent(activity, StoreEvaluateActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("data" to activity.mOrder))
            activity.startActivityForResult(intent, 2)
        }
    }
}
