/*
 * Renders an order's detail screen from an OrderBean emitted by a LiveData-style source, writing
 * straight into the views and fields of a UserOrderDetailActivity. Each update first resets a
 * fixed set of views to a baseline, then applies two passes: one keyed on the dispute state, which
 * mainly sets the top-right button and the refund and appeal panels, and one keyed on the order
 * state, which sets the action bar, status text and cancel tip. The order-state pass runs second,
 * so where both touch the same view, the order state decides. The common order fields (skill,
 * price, times, order number) are filled in last, whatever the states.
 */
package com.gartemex.siyu.ui.mine

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.DisputeState
import com.gartemex.siyu.net.OrderState
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.util.getOrderTime
import com.gartemex.siyu.view.OrderStepInfoView
import com.facebook.drawee.view.SimpleDraweeView

internal class OrderDetailObserver<T>(
    private val activity: UserOrderDetailActivity
):Observer<OrderBean> {

    /**
     * A null bean is ignored, leaving the screen as the previous update left it.
     */
    override fun onChanged(bean: OrderBean?) {
        bean?.let {
            // Drops any queued message 0 on the activity's handler at the start of every update.
            // Only the pending-payment branch posts it again, so after an update at most that
            // state has one queued, and repeated updates do not pile them up.
            activity.mHandler.removeMessages(0)
            // Stores the order on the activity. The completed branch later reads isEvaluate back
            // through activity.mOrder, which is this same object.
            activity.mOrder = it
            // Re-enables the top-right button on every update, since several dispute branches
            // disable it and the button would otherwise stay disabled after the state moves on.
            activity.tv_right.isEnabled = true
            activity.findViewById<OrderStepInfoView>(R.id.stepView).updateStepInfo(
                it
            )
            // Baseline visibility. Every panel that some state branch below may show is hidden
            // first, and the step view and top info are shown, so views from an earlier state do
            // not stay on screen.
            activity.findViewById<LinearLayout>(R.id.llActions).gone()
            activity.findViewById<TextView>(R.id.tvOrderTop2).gone()
            activity.findViewById<OrderStepInfoView>(R.id.stepView).visible()
            activity.findViewById<FrameLayout>(R.id.flTopInfo).visible()
            activity.findViewById<TextView>(R.id.tvCancelTip).gone()
            activity.findViewById<LinearLayout>(R.id.llRefundedInfo).gone()
            activity.findViewById<LinearLayout>(R.id.llRefuse).gone()
            activity.findViewById<RelativeLayout>(R.id.rlGodAction).gone()
            activity.findViewById<LinearLayout>(R.id.llAppealInfo).gone()
            activity.findViewById<LinearLayout>(R.id.llSysInfo).gone()
            activity.findViewById<TextView>(R.id.tvOrderAgain).gone()

            // With no dispute, the button label depends only on whether payment is still pending:
            // a pending order offers cancel, any other state offers refund.
            if (it.disputeState == DisputeState.NOTHING){
                if (it.state == OrderState.PENDING_PAYMENT){
                    activity.tv_right.text = "取消订单"
                } else {
                    activity.tv_right.text = "退款"
                }
            } else {
                //订单争议
                activity.findViewById<LinearLayout>(R.id.llRefundedInfo).visible()
                // If disputeLogVo or its createTime is null, the safe-call chain yields null and
                // the text is set from null.
                activity.findViewById<TextView>(R.id.tvRefundedTime).text = it.disputeLogVo?.createTime?.toTime()
                activity.findViewById<TextView>(R.id.tvRefundedReason).text = it.disputeLogVo?.mark

                // Dispute states not listed here fall to the empty else branch. Those keep the
                // refund panel and button label from the baseline and the branch above.
                when (it.disputeState){
                    DisputeState.PLAYER_PENDING -> {
                        //大神待处理
                        activity.tv_right.text = "退款中"
                        // While the player is still deciding, the button shows a refunding label
                        // and cannot be pressed.
                        activity.tv_right.isEnabled = false
                    }
                    DisputeState.PLAYER_REFUSE -> {
                        //大神拒绝退款
                        activity.tv_right.text = "申诉"
                        activity.findViewById<TextView>(R.id.tvGodAction).text = "拒绝退款"
                        // A refusal turns the button into an appeal entry and sets the
                        // player-action text before the activity switches to its refuse layout.
                        activity.showRefuseLayout()
                    }
                    DisputeState.PLAYER_AGREE -> {
                        //大神同意退款
                        activity.findViewById<RelativeLayout>(R.id.rlGodAction).visible()
                        activity.findViewById<TextView>(R.id.tvGodAction).text = "同意退款"
                        // After the player agrees, only the agreed-refund panel is shown and the
                        // top-right button is hidden.
                        activity.tv_right.gone()
                    }
                    DisputeState.SYS_PENDING -> {
                        //系统介入待处理
                        activity.tv_right.text = "申诉中"
                        activity.tv_right.isEnabled = false
                        activity.findViewById<LinearLayout>(R.id.llAppealInfo).visible()
                        // The appeal panel shows the applyTime and applyMark from the dispute log,
                        // while the refund panel above shows the log's createTime and mark.
                        activity.findViewById<TextView>(R.id.tvAppealTime).text = it.disputeLogVo?.applyTime?.toTime()
                        activity.findViewById<TextView>(R.id.tvAppealReason).text = it.disputeLogVo?.applyMark
                    }
                    // Both final system outcomes share one layout, with the button disabled and
                    // greyed out using color_99.
                    DisputeState.SYS_AGREE,DisputeState.SYS_REFUSE -> {
                        //已处理
                        activity.tv_right.text = "申诉完成"
                        activity.tv_right.isEnabled = false
                        activity.tv_right.setTextColor(ContextCompat.getColor(activity,R.color.color_99))
                        activity.findViewById<TextView>(R.id.tvAppealTime).text = it.disputeLogVo?.applyTime?.toTime()
                        activity.findViewById<TextView>(R.id.tvAppealReason).text = it.disputeLogVo?.applyMark
                        activity.findViewById<LinearLayout>(R.id.llAppealInfo).visible()
                        activity.findViewById<LinearLayout>(R.id.llSysInfo).visible()
                        // The result label is chosen by outcome: SYS_AGREE shows agreed refund,
                        // and SYS_REFUSE shows refused refund.
                        activity.findViewById<TextView>(R.id.tvSysResult).text = if (DisputeState.SYS_AGREE == it.disputeState) "同意退款" else "拒绝退款"
                        activity.findViewById<TextView>(R.id.tvSysMark).text = it.disputeLogVo?.auditDescribe
                    }
                    else -> {}
                }
            }
            // A null order state skips the whole second pass, leaving the baseline and the dispute
            // pass as the final layout.
            it.state?.also { state ->
                when(state){
                    OrderState.PENDING_PAYMENT -> {
                        //待支付
                        activity.findViewById<LinearLayout>(R.id.llActions).visible()
                        activity.findViewById<TextView>(R.id.tvAction).text = "立即支付"
                        // Only an order awaiting payment re-posts handler message 0, which the top
                        // of this method always removes.
                        activity.mHandler.sendEmptyMessage(0)
                    }
                    OrderState.WAITING_LIST -> {
                        //等待大神接单
                        activity.findViewById<TextView>(R.id.tvOrderTop2).visible()
                        activity.findViewById<TextView>(R.id.tvOrderTop2).text = "等待大神接单"
                    }
                    OrderState.IN_SERVICE -> {
                        //进行中
                        activity.findViewById<LinearLayout>(R.id.llActions).visible()
                        // For an order in service, the action bar shows a tip and a
                        // confirm-complete button. The tip says the order is confirmed
                        // automatically 24 hours after it starts.
                        activity.findViewById<TextView>(R.id.tvOrderTip).text = "订单开始24小时后，如果您仍未确定完成，系统会自动确认，钱款将会打给大神"
                        activity.findViewById<TextView>(R.id.tvAction).text = "确认完成"
                    }
                    OrderState.TO_BE_SERVED -> {
                        //等待大神服务
                        activity.findViewById<TextView>(R.id.tvOrderTop2).visible()
                        activity.findViewById<TextView>(R.id.tvOrderTop2).text = "等待大神服务"
                    }
                    OrderState.CANCEL -> {
                        //已取消
                        activity.tv_right.gone()
                        activity.findViewById<TextView>(R.id.tvCancelTip).visible()
                        // A cancelled order hides the step view and top info, and replaces them
                        // with the cancel tip, which has the ic_cancel_ok icon above its text.
                        activity.findViewById<OrderStepInfoView>(R.id.stepView).gone()
                        activity.findViewById<FrameLayout>(R.id.flTopInfo).gone()
                        activity.findViewById<TextView>(R.id.tvCancelTip).setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_cancel_ok,0,0)
                        // The user's explanation row is shown only for a non-empty explain. A null
                        // disputeLogVo counts as empty here.
                        if (!it.disputeLogVo?.explain.isNullOrEmpty()){
                            activity.findViewById<TextView>(R.id.tvUserExplain).text = it.disputeLogVo?.explain
                            activity.findViewById<RelativeLayout>(R.id.rlUserExplain).visible()
                        }
                        // The first line is a span handled by CancelOrderSpanListener, followed by
                        // the cancel reason. A null cancelMark is put into the template as the
                        // text "null".
                        activity.findViewById<TextView>(R.id.tvCancelTip).text = "".appendSpan("订单已取消\n", CancelOrderSpanListener(
                            activity
                        ))
                            .append("取消订单原因：${it.cancelMark}")
                    }
                    OrderState.REFUNDING -> {
                        //退款中
                        activity.findViewById<OrderStepInfoView>(R.id.stepView).gone()
                        // Hides the action bar again here, even though the baseline already hid
                        // it.
                        activity.findViewById<LinearLayout>(R.id.llActions).gone()
                        activity.findViewById<TextView>(R.id.tvOrderTop2).visible()
                        activity.findViewById<TextView>(R.id.tvOrderTop2).text = "退款中"
                        if (!it.disputeLogVo?.explain.isNullOrEmpty()){
                            activity.findViewById<TextView>(R.id.tvUserExplain).text = it.disputeLogVo?.explain
                            activity.findViewById<RelativeLayout>(R.id.rlUserExplain).visible()
                        }
                    }
                    OrderState.REFUNDED -> {
                        //已退款
                        activity.tv_right.gone()
                        activity.findViewById<TextView>(R.id.tvCancelTip).visible()
                        activity.findViewById<OrderStepInfoView>(R.id.stepView).gone()
                        activity.findViewById<FrameLayout>(R.id.flTopInfo).gone()
                        activity.findViewById<TextView>(R.id.tvCancelTip).setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_cancel_ok,0,0)
                        // The cancelled-span text is set only when the refund was agreed, by the
                        // player or by the system. For other dispute states, tvCancelTip is shown
                        // with whatever text it already holds.
                        if (it.disputeState == DisputeState.PLAYER_AGREE || it.disputeState == DisputeState.SYS_AGREE){
                            activity.findViewById<TextView>(R.id.tvCancelTip).text = "".appendSpan("已取消\n", CancelledSpanListener(
                                activity
                            ))
                        }
                        if (!it.disputeLogVo?.explain.isNullOrEmpty()){
                            activity.findViewById<TextView>(R.id.tvUserExplain).text = it.disputeLogVo?.explain
                            activity.findViewById<RelativeLayout>(R.id.rlUserExplain).visible()
                        }
                    }
                    OrderState.COMPLETED -> {
                        //已完成
                        activity.tv_right.gone()
                        activity.findViewById<LinearLayout>(R.id.llActions).visible()
                        activity.findViewById<TextView>(R.id.tvOrderTip).gone()
                        activity.findViewById<TextView>(R.id.tvOrderAgain).visible()
                        // A null mOrder or a null isEvaluate fails the equality with true, so the
                        // button shows the plain review label rather than the view-my-review
                        // label.
                        if (activity.mOrder?.isEvaluate == true){
                            activity.findViewById<TextView>(R.id.tvAction).text = "我的评价"
                        } else {
                            activity.findViewById<TextView>(R.id.tvAction).text = "评价"
                        }
                    }
                    else -> {}
                }
            }
            // The player info block appears only when the order has a non-empty playerUserId, for
            // example once a player has taken it. A null id hides it as well.
            if (it.playerUserId.isNullOrEmpty()){
                activity.findViewById<RelativeLayout>(R.id.rlOrderInfo).gone()
            } else {
                activity.findViewById<RelativeLayout>(R.id.rlOrderInfo).visible()
            }
            activity.findViewById<TextView>(R.id.tvUserName).text = it.playNickName
            activity.findViewById<TextView>(R.id.tvChat).text = "联系大神"
            activity.findViewById<SimpleDraweeView>(R.id.ivGameLogo).setImageURI(it.skillIcon)
            activity.findViewById<TextView>(R.id.tvGameName).text = it.skillName
            // The price is the formatted orderMoney followed by the coin unit. The total line
            // repeats that amount as a span handled by TotalSpanListener.
            activity.findViewById<TextView>(R.id.tvGamePrice).text = "${it.orderMoney.format()}币"
            activity.findViewById<TextView>(R.id.tvGameTime).text = it.timeAndPrice
            activity.findViewById<TextView>(R.id.tvTotal).text = "总计 ".appendSpan("${it.orderMoney.format()}币", TotalSpanListener(
                activity
            ))
            // The remark row is only ever shown here, for a non-empty mark. The baseline reset
            // does not hide rlUserMark.
            if (!it.mark.isNullOrEmpty()){
                activity.findViewById<TextView>(R.id.tvUserMark).text = it.mark
                activity.findViewById<RelativeLayout>(R.id.rlUserMark).visible()
            }
            // The service time comes from getOrderTime on startTime, while the creation time uses
            // toTime, and a null createTime gives null text.
            activity.findViewById<TextView>(R.id.tvServiceTime).text = getOrderTime(it.startTime)
            activity.findViewById<TextView>(R.id.tvOrderNo).text = it.orderNo
            activity.findViewById<TextView>(R.id.tvCreateTime).text = it.createTime?.toTime()
        }
    }
}
