/*
 * Handles taps on child views of order rows in OrderCenterActivity, choosing the action from the
 * tapped view's id and, for the state button, from the order's state. Pending orders open a pay
 * dialog. In-service orders ask for confirmation and are then finished through Api. Completed
 * orders open MyEvaluateActivity. The avatar opens the player's profile, and the again button
 * re-creates the order. Paying and finishing reload the activity's list through onRefresh only
 * from their success callbacks.
 */
package com.gartemex.siyu.ui.mine

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.OrderState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.ConfirmPlayOrderActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.util.showFinishPlayOrderDialog
import com.gartemex.siyu.util.showPayPlayDialog
import com.gartemex.siyu.util.startActivity

internal class OrderItemChildClickListener(private val activity: OrderCenterActivity) :
    OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The row is read from activity.mOrders by position, not from the adapter, so that list
        // must keep the same order as the adapter's rows; the cast throws if the element is not an
        // OrderBean.
        val bean = activity.mOrders[position] as OrderBean
        when (view.id) {
            R.id.btnState -> when (bean.state) {
                OrderState.PENDING_PAYMENT -> {
                    //去支付
                    activity.showPayPlayDialog(
                        bean.orderId ?: "",
                        bean.playImCode ?: "",
                        bean.orderMoney ?: 0.0,
                        bean.playNickName
                    ) {
                        if (it == 1/*paySuccess*/) {
                            activity.onRefresh()
                        }
                    }
                }
                OrderState.IN_SERVICE -> {
                    //完成订单
                    activity.showFinishPlayOrderDialog {
                        activity.showDialog(isDelay = false)
                        // A null order id is sent as an empty string, and the list reloads only
                        // from this success callback.
                        Api.finishPlayOrder(activity, bean.orderId ?: "", bean.playImCode, bean.playImCode) {
                            activity.onRefresh()
                        }
                    }
                }
                OrderState.COMPLETED -> {
                    //去评价
                    if (bean.scoreState == StateBoolean.YES) {
                        //已评价
                        activity.startActivity<MyEvaluateActivity>("type" to 1, "data" to bean)
                    } else {
                        //未评价
                        activity.startActivity<MyEvaluateActivity>("data" to bean)
                    }
                }
                else -> {}
            }
            com.lihang.R.id.image -> {
                //查看主播详情
                activity.startActivity<UserInfoActivity>("id" to bean.playerUserId)
            }
            R.id.btnAgain -> {
                //再次召唤
                activity.showDialog(isDelay = false)
                // The callback's result is passed on unchanged as the "data" extra for
                // ConfirmPlayOrderActivity.
                Api.againOrder(activity, bean.orderId ?: "") {
                    activity.startActivity<ConfirmPlayOrderActivity>("data" to it)
                }
            }
        }
    }
}
