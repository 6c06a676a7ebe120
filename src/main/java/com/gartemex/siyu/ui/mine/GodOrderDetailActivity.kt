/*
 * Shows one order from the provider's side and lets them act on it. The order id from the intent
 * is loaded through PlayOrderDetailVM. Each order the view model emits is stored in mOrder and
 * drawn by refreshUI. Every action (accept, start service, agree to a refund, or refuse it on a
 * separate screen) ends by calling getData, so the screen is redrawn from a fresh server copy
 * rather than by changing local state. Most click handlers read mOrder, so taps before the first
 * load are either ignored or pass null values.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.net.response
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DisputeState
import com.gartemex.siyu.net.OrderState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.ui.mine.view_model.PlayOrderDetailVM
import com.gartemex.siyu.util.copyToBoard
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getOrderTime
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.GodOrderStepInfoView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonElement

import splitties.toast.createToast

class GodOrderDetailActivity : BaseActivity() {

    /**
     * Obtained through ViewModelProvider with this activity as owner, so the same view model
     * instance is reused while the activity is alive.
     */
    private val mViewModel by lazy { ViewModelProvider(this).get(PlayOrderDetailVM::class.java) }

    /**
     * Read lazily from the "id" extra and may be null if the extra is missing; it is passed
     * unchanged to load and to every request below.
     */
    private val id by lazy { intent.getStringExtra("id") }

    /**
     * Latest order delivered by the view model; null until the first load arrives. It is read by
     * refreshUI and by the click handlers.
     */
    internal var mOrder: OrderBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_order_detail)
        // Initial status bar setup uses rlTitleLayout2; refreshUI sets it up again against
        // whichever title bar the order's state selects.
        immersionBar.transparentStatusBar()
            .titleBar(findViewById<View>(R.id.rlTitleLayout2)).init()

        findViewById<View>(R.id.tvBackBlack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tvBackWhite).setOnClickListener { onBackPressed() }

        // The meaning of this button follows the label refreshUI gave it: WAITING_LIST accepts,
        // TO_BE_SERVED starts service, COMPLETED opens the evaluation page, and any other state
        // does nothing.
        findViewById<View>(R.id.tvAction2).setOnClickListener {
            val order = mOrder ?: return@setOnClickListener
            when (order.state) {
                OrderState.WAITING_LIST -> acceptOrder()
                OrderState.TO_BE_SERVED -> serviceOrder()
                OrderState.COMPLETED -> {
                    // The evaluation page opens only when scoreState is YES; otherwise a toast
                    // says the user has not rated the service yet.
                    if (order.scoreState != StateBoolean.YES) {
                        createToast(this, "用户还未对本次服务做出评价！", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    val intent = Intent(this, MyEvaluateActivity::class.java)
                    // Passes the whole order as "data" together with type 2.
                    fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("data" to mOrder, "type" to 2))
                    startActivity(intent)
                }
                else -> {
                }
            }
        }
        findViewById<View>(R.id.tvBalance).setOnClickListener {
            val intent = Intent(this, GodCenterActivity::class.java)
            fillIntentArguments(intent, emptyArray())
            startActivity(intent)
        }
        findViewById<View>(R.id.tvChat).setOnClickListener {
            mOrder?.apply {
                // Opens a chat with the order's userImCode; nothing happens before the order has
                // loaded.
                SessionHelper.startP2PSession(this@GodOrderDetailActivity, userImCode)
            }
        }
        findViewById<View>(R.id.tvUserName).setOnClickListener {
            val intent = Intent(this, UserInfoActivity::class.java)
            // userId is null if the name is tapped before the first load.
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to mOrder?.userId))
            startActivity(intent)
        }

        findViewById<View>(R.id.tvAction).setOnClickListener {
            refuseRefunded()
        }
        findViewById<View>(R.id.tvAction1).setOnClickListener {
            agreeRefunded()
        }
        findViewById<View>(R.id.tvCopy).setOnClickListener {
            mOrder?.orderNo?.let {
                copyToBoard(it, this)
            }
        }
        // Null emissions are skipped, so the previous order and its UI stay on screen.
        mViewModel.mOrder.observe(this, Observer {
            it?.let { data ->
                mOrder = data
                refreshUI()
            }
        })
        findViewById<LinearLayout>(R.id.llServiceMoney).visible()
        // The loading overlay stays visible until onRequestFinish hides it.
        findViewById<FrameLayout>(R.id.flLoading).visible()
        getData()
    }

    internal fun getData() {
        // Results are not returned here; they arrive through the mOrder observer registered in
        // onCreate, which then redraws the screen.
        mViewModel.load(this, id)
    }

    private fun refreshUI() {
        // The steps below first reset the shared views to a baseline, then apply overrides by
        // state. Because each reload reuses the same views, this keeps a state change from
        // inheriting visibility set by an earlier state.
        val data = mOrder ?: return
        findViewById<GodOrderStepInfoView>(R.id.stepView).updateStepState(data)
        findViewById<View>(R.id.tvBalance).gone()
        findViewById<View>(R.id.stepView).visible()
        findViewById<View>(R.id.rlExplain).gone()
        findViewById<View>(R.id.llActions).visible()
        findViewById<View>(R.id.tvAction2).visible()
        findViewById<View>(R.id.tvOrderTop2).gone()
        findViewById<View>(R.id.rlBottom).gone()
        findViewById<View>(R.id.rlNormal).visible()
        findViewById<View>(R.id.rlCanceled).gone()
        // For example, IN_SERVICE hides the whole action row and shows tvOrderTop2; REFUNDING also
        // hides the step view and labels tvOrderTop2 as refunding.
        when (data.state) {
            OrderState.WAITING_LIST -> {
                findViewById<TextView>(R.id.tvAction2).text = "立即接单"
            }
            OrderState.TO_BE_SERVED -> {
                findViewById<TextView>(R.id.tvAction2).text = "立即服务"
            }
            OrderState.IN_SERVICE -> {
                findViewById<View>(R.id.llActions).gone()
                findViewById<View>(R.id.tvOrderTop2).visible()
            }
            OrderState.COMPLETED -> {
                findViewById<View>(R.id.tvBalance).visible()
                findViewById<TextView>(R.id.tvAction2).text = "我的评价"
            }

            OrderState.REFUNDING -> {
                findViewById<View>(R.id.stepView).gone()
                findViewById<View>(R.id.llActions).gone()
                findViewById<View>(R.id.tvOrderTop2).visible()
                findViewById<TextView>(R.id.tvOrderTop2).text = "退款中"
                // The dispute explanation row appears only when the explanation text is non-empty.
                if (!data.disputeLogVo?.explain.isNullOrEmpty()) {//显示申诉理由
                    findViewById<TextView>(R.id.tvExplain).text = data.disputeLogVo?.explain
                    findViewById<View>(R.id.rlExplain).visible()
                }
            }
            OrderState.REFUNDED -> {
                if (!data.disputeLogVo?.explain.isNullOrEmpty()) {//在下面，用户申诉理由
                    findViewById<View>(R.id.rlUserExplain).visible()
                }
            }
            OrderState.CANCEL -> {
                findViewById<TextView>(R.id.tvState).text = "已取消"
                findViewById<TextView>(R.id.tvInfo).text = ""
                if (!data.disputeLogVo?.explain.isNullOrEmpty()) {//显示申诉理由  在底部内容中
                    findViewById<View>(R.id.rlUserExplain).visible()
                }
            }
            else -> {
            }
        }

        // These dispute checks run after the state switch, so their tvState and tvInfo text
        // replaces anything the switch set. For example, a CANCEL order with PLAYER_AGREE ends up
        // showing orderStateStr with the refund suffix instead of the cancelled label. Only
        // PLAYER_PENDING also reveals rlBottom.
        if (data.disputeState == DisputeState.PLAYER_PENDING) {//用户发起退款
            findViewById<View>(R.id.rlBottom).visible()
            findViewById<TextView>(R.id.tvState).text = "${data.orderStateStr}(用户退款)"
            findViewById<TextView>(R.id.tvInfo).text = "原因：${data.disputeLogVo?.mark}"
        }

        if (data.disputeState == DisputeState.PLAYER_AGREE ||
                data.disputeState == DisputeState.SYS_AGREE) {
            findViewById<TextView>(R.id.tvState).text = "${data.orderStateStr}(用户退款)"
            findViewById<TextView>(R.id.tvInfo).text = "原因：${data.disputeLogVo?.mark}"
        }

        // Chooses between two layouts. Cancelled or refunded orders, and orders in any of the
        // three dispute states, use rlCanceled under rlTitleLayout2 with a transparent status bar.
        // All other orders use rlNormal under rlTitleLayout with a white status bar and dark font.
        // immersionBar is set up again because the title view changes; for example, COMPLETED with
        // no dispute gets the normal layout.
        if (data.state == OrderState.CANCEL || data.state == OrderState.REFUNDED ||
            data.disputeState == DisputeState.PLAYER_PENDING || data.disputeState == DisputeState.PLAYER_AGREE || data.disputeState == DisputeState.SYS_AGREE
        ) {
            findViewById<View>(R.id.rlTitleLayout2).visible()
            findViewById<View>(R.id.rlTitleLayout).gone()

            findViewById<View>(R.id.rlNormal).gone()
            findViewById<View>(R.id.rlCanceled).visible()
            immersionBar.transparentStatusBar()
                .titleBar(findViewById<View>(R.id.rlTitleLayout2)).init()
        } else {

            findViewById<View>(R.id.rlTitleLayout2).gone()
            findViewById<View>(R.id.rlTitleLayout).visible()

            findViewById<View>(R.id.rlNormal).visible()
            findViewById<View>(R.id.rlCanceled).gone()
            immersionBar.titleBar(findViewById<View>(R.id.rlTitleLayout))
                .statusBarDarkFont(true).statusBarColor(R.color.white).init()
        }

        findViewById<TextView>(R.id.tvUserName).text = data.userNickName
        findViewById<TextView>(R.id.tvChat).text = "联系用户"
        findViewById<SimpleDraweeView>(R.id.ivGameLogo).setImageURI(data.skillIcon)
        findViewById<TextView>(R.id.tvGameName).text = data.skillName
        // Amounts go through format() and get the coin suffix. The platform fee is shown negated,
        // and the expected income is appended after its label in color_ed4.
        findViewById<TextView>(R.id.tvGamePrice).text = "${data.orderMoney.format()}币"
        findViewById<TextView>(R.id.tvGameTime).text = data.timeAndPrice
        findViewById<TextView>(R.id.tvServiceMoney).text = "-${data.platformMoney.format()}币"
        findViewById<TextView>(R.id.tvTotal).text =
            "预计收入 ".appendSpan("${data.playerMoney.format()}币") { sp ->
                sp.color(this, R.color.color_ed4)
            }
        findViewById<TextView>(R.id.tvServiceTime).text = getOrderTime(data.startTime)
        findViewById<TextView>(R.id.tvOrderNo).text = data.orderNo
        // A null createTime leaves the text null, which shows as empty.
        findViewById<TextView>(R.id.tvCreateTime).text = data.createTime?.toTime("yyyy-MM-dd HH:mm:ss")
        // The remark row is only ever made visible here, and only for a non-empty remark.
        if (!data.mark.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvGodMark).text = data.mark
            findViewById<View>(R.id.rlGodMark).visible()
        }
    }

    /**
     * 接单
     */
    private fun acceptOrder() {
        // The progress dialog is shown before the request. The callback reloads the order so the
        // new state and button label appear.
        showDialog()
        Api.acceptOrder(this, id, mOrder?.userImCode, mOrder?.playImCode, mOrder?.playNickName) {
            getData()
        }
    }

    /**
     * 开始服务
     */
    private fun serviceOrder() {
        showDialog()
        Api.startPlayOrderService(this, id, mOrder?.userImCode, mOrder?.playImCode, mOrder?.playNickName) {
            getData()
        }
    }

    /**
     * 同意退款
     */
    internal fun agreeRefunded() {
        showDialog()
        // A PUT with the logged-in user and this order id. The JsonElement body is not used; the
        // callback only triggers a reload.
        Api.get().put("play/soDispute/player/agree",
            mapOf(
                "userId" to loginUser(),
                "orderId" to id
            ).toRequestBody())
            .defaultScheduler()
            .response<JsonElement>(this) {
                getData()//刷新界面
            }
    }

    /**
     * 拒绝退款
     */
    private fun refuseRefunded() {
        val intent = Intent(this, RefuseRefundedActivity::class.java)
        fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to id))
        // Request code 0 must match the check in onActivityResult for the refusal to refresh this
        // screen.
        startActivityForResult(intent, 0)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the refuse screen reports RESULT_OK for request code 0; backing out of
        // it leaves this screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            getData()//刷新数据
        }
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Hides the loading overlay shown in onCreate once BaseActivity reports that a request has
        // finished.
        findViewById<View>(R.id.flLoading).gone()
    }
}
