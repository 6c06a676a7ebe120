/*
 * Shows one order's details and runs the action that fits the order's state. onCreate wires the
 * click handlers, registers OrderDetailObserver on mViewModel.mOrder, shows the loading overlay
 * and calls getData. Every follow-up action (paying, cancelling, finishing, or returning OK from
 * refund or appeal) calls getData again to reload the order. The handlers read mOrder, so while it
 * is null they do nothing or pass nulls. Once a what=0 message is posted, handleMessage re-posts
 * it every second until onDestroy removes it.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DisputeState
import com.gartemex.siyu.net.OrderState
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.main.ConfirmPlayOrderActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.ui.mine.dialog.CancelOrderDialog
import com.gartemex.siyu.ui.mine.view_model.PlayOrderDetailVM
import com.gartemex.siyu.util.copyToBoard
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.showFinishPlayOrderDialog
import com.gartemex.siyu.util.showPayPlayDialog

class UserOrderDetailActivity : TitleActivity(), Handler.Callback {

    /**
     * Order id from the "id" extra, which may be null; it is used for loading, reordering,
     * cancelling, finishing and appealing.
     */
    private val id by lazy { intent.getStringExtra("id") }

    /**
     * Obtained lazily through ViewModelProvider, so it is scoped to this activity and kept across
     * configuration changes.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(PlayOrderDetailVM::class.java)
    }

    /**
     * The Handler sends its messages to this activity's handleMessage through the Callback
     * interface.
     */
    val mHandler by lazy { Handler(this) }

    /**
     * The order currently shown; it is public and mutable so code outside this class can set it.
     */
    var mOrder: OrderBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_order_detail)
        setTitle("订单详情")
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        // A pending-payment order opens the cancel dialog. Otherwise, an order with no dispute
        // opens a refund request (request code 0) and any other order opens an appeal (request
        // code 1).
        tv_right.setOnClickListener {
            mOrder?.let { order ->
                if (order.state == OrderState.PENDING_PAYMENT) {
                    showCancelDialog()
                } else {
                    if (order.disputeState == DisputeState.NOTHING) {
                        //申请退款
                        val intent = Intent(this, ApplyRefundedActivity::class.java)
                        fillIntentArguments(intent, arrayOf("data" to order))
                        startActivityForResult(intent, 0)
                    } else {
                        val intent = Intent(this, ApplyAppealActivity::class.java)
                        fillIntentArguments(intent, arrayOf("id" to id))
                        startActivityForResult(intent, 1)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tvAction).setOnClickListener {
            // The action button depends on state: it pays, confirms completion, or opens the
            // evaluation screen. Any other state does nothing.
            when (mOrder?.state) {
                OrderState.PENDING_PAYMENT -> {
                    pay()
                }
                OrderState.IN_SERVICE -> {
                    showFinishPlayOrderDialog {
                        sureFinish()
                    }
                }
                OrderState.COMPLETED -> {
                    // An order that is already evaluated also passes "type" to 1; an order that is
                    // not evaluated passes only the order.
                    if (mOrder?.isEvaluate == true) {
                        val intent = Intent(this, MyEvaluateActivity::class.java)
                        fillIntentArguments(
                            intent,
                            arrayOf(
                                "type" to 1,
                                "data" to mOrder
                            )
                        )
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, MyEvaluateActivity::class.java)
                        fillIntentArguments(intent, arrayOf("data" to mOrder))
                        startActivity(intent)
                    }
                }
                else -> {}
            }
        }
        findViewById<TextView>(R.id.tvUserName).setOnClickListener {
            val intent = Intent(this, UserInfoActivity::class.java)
            fillIntentArguments(intent, arrayOf("id" to mOrder?.playerUserId))
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvChat).setOnClickListener {
            SessionHelper.startP2PSession(
                this,
                mOrder?.playImCode
            )
        }
        findViewById<TextView>(R.id.tvCopy).setOnClickListener {
            // Copies only when the order and its order number are both non-null.
            mOrder?.orderNo?.let { it1 -> it1.copyToBoard(this) }
        }
        findViewById<TextView>(R.id.tvOrderAgain).setOnClickListener {
            againOrder()
        }
        // The loading overlay shown below is hidden again in onRequestFinish.
        mViewModel.mOrder.observe(this, OrderDetailObserver<Any>(this))
        findViewById<FrameLayout>(R.id.flLoading).visible()
        getData()
    }

    private fun getData() {
        mViewModel.load(this, id)
    }

    private fun againOrder() {
        // The dialog cannot be cancelled while the reorder request runs; the callback result is
        // passed to ConfirmPlayOrderActivity as "data".
        showDialog(cancelable = false)
        Api.againOrder(this, id) {
            val intent = Intent(this, ConfirmPlayOrderActivity::class.java)
            fillIntentArguments(intent, arrayOf("data" to it))
            startActivity(intent)
        }
    }

    /**
     * Shows the refusal block with the dispute's audit time (formatted by toTime) and its
     * description. A null disputeLogVo leaves both texts null.
     */
    internal fun showRefuseLayout() {
        mOrder?.let {
            findViewById<LinearLayout>(R.id.llRefuse).visible()
            findViewById<RelativeLayout>(R.id.rlGodAction).visible()
            val refuseTimeTv = findViewById<TextView>(R.id.tvRefuseTime)
            val refuseReasonTv = findViewById<TextView>(R.id.tvRefuseReason)
            val disputeBean = it.disputeLogVo
            refuseTimeTv.text = disputeBean?.playerAuditTime?.toTime()
            refuseReasonTv.text = disputeBean?.playerDescribe
        }
    }

    internal fun pay() {
        showPayPlayDialog(
            id,
            mOrder?.playImCode,
            mOrder?.orderMoney ?: 0.00,
            mOrder?.playNickName
        ) {
            if (it == 1) {
                getData()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from both requests reload the order; cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                getData()
            } else if (requestCode == 1) {
                getData()
            }
        }
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Hides the overlay that onCreate showed for the first load.
        findViewById<FrameLayout>(R.id.flLoading).gone()
    }

    // Updates the payment countdown once per second
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            val timeout = mOrder?.invalidTime ?: 0L
            // Integer division truncates. For example, invalidTime 90,500 ms ahead gives 90 s,
            // shown as "1分30秒". A null invalidTime counts as 0, so the time is negative and
            // "00分00秒" is shown.
            val time = (timeout - System.currentTimeMillis()) / 1000
            val timeStr = "${if (time < 0L) "00分00秒" else "${time / 60}分${time % 60}秒"}"
            // Only the time part is coloured color_ed4; the fixed sentence is appended after it.
            findViewById<TextView>(R.id.tvOrderTip).text = "".appendSpan(timeStr) {
                it.color(
                    this@UserOrderDetailActivity,
                    R.color.color_ed4
                )
            }
                .append("后，如果您未付款，订单将自动关闭")
            // The message is re-posted whatever time remains, so the loop continues until
            // onDestroy.
            mHandler.sendEmptyMessageDelayed(0, 1000)
        }
        // Returning true marks every message as handled, including those where what is not 0.
        return true
    }

    private fun showCancelDialog() {
        val dialog = CancelOrderDialog()
        // The dialog receives the order id in its arguments; actionId 1 from its listener triggers
        // a reload.
        dialog.arguments = bundleOf(
            "id" to id
        )
        dialog.setDialogListener { actionId, _ ->
            if (actionId == 1) {
                getData()
            }
        }
        dialog.show(supportFragmentManager, "cancel")
    }

    internal fun sureFinish() {
        showDialog()
        // Shows a progress dialog and asks the server to finish the order, passing playImCode in
        // both IM arguments. The callback reloads the order.
        Api.finishPlayOrder(this, id, mOrder?.playImCode, mOrder?.playImCode) {
            getData()
        }
    }

    override fun onDestroy() {
        // Pending countdown messages are removed so that handleMessage does not run against a
        // destroyed activity.
        mHandler.removeMessages(0)
        super.onDestroy()
    }

}
