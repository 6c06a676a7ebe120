/*
 * Shows one points-exchange order. onCreate reads the StoreOrder from the intent extra "data",
 * wires the click listeners, shows a dialog and requests fresh details. GetDataSubscriber stores
 * the reply in mOrder and calls refreshUI, which picks the state banner and action button and
 * fills the address, goods, points and order fields. Tapping the goods row runs getGoodInfo, whose
 * GoodInfoSubscriber opens the goods screen. An OK result under request code 2 reloads the order.
 */
package com.gartemex.siyu.ui.store.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.view.ViewCompat

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.store.bean.StoreOrder
import com.gartemex.siyu.util.copyToBoard
import com.gartemex.siyu.util.loginUser

import kotlinx.android.synthetic.main.activity_store_order_detail.*

/**
 * 兑换订单详情
 */
class StoreOrderDetailActivity : TitleActivity() {

    // Set in onCreate before any listener or request can read it, then replaced by
    // GetDataSubscriber after each successful reload.
    internal lateinit var mOrder: StoreOrder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_order_detail)

        // Converts 5dp to pixels, and toInt truncates the result: density 3.0 gives 15, while 1.5
        // gives 7 rather than 7.5.
        ViewCompat.setElevation(rlBottom, (5 * resources.displayMetrics.density).toInt().toFloat())
        // The non-null cast throws if the extra is missing or of another type, so callers must
        // pass a StoreOrder under "data".
        mOrder = intent.getSerializableExtra("data") as StoreOrder
        tvContact.setOnClickListener(ContactServiceClickListener(this))
        tvAction.setOnClickListener(OrderActionClickListener(this))
        tvCopy.setOnClickListener { mOrder.waybillNo?.let { it.copyToBoard(this) } }
        rlInfo.setOnClickListener { mOrder.goodsId?.let { getGoodInfo(it) } }
        showDialog()
        getData()
    }

    internal fun refreshUI() {
        // Branches are tested in order, so an order that can be evaluated takes the third branch
        // even if it is also finished. When no flag matches, the banner and button keep their
        // earlier state.
        when {
            mOrder.isWaitingDeliver -> {
                tvState.text = "等待发货\n".appendSpan("暂无快递信息，请耐心等待") { it.color(this@StoreOrderDetailActivity, R.color.color_99).size(14) }
                ivState.setImageResource(R.mipmap.ic_store_order_state1)
                tvAction.text = ""
                tvAction.gone()
                tvCopy.gone()
            }
            mOrder.isDelivering -> {
                tvState.text = "等待收货\n".appendSpan("${mOrder.expressName}已接单，请耐心等待") { it.color(this@StoreOrderDetailActivity, R.color.color_99).size(14) }
                tvAction.text = "确认收货"
                ivState.setImageResource(R.mipmap.ic_store_order_state2)
                tvAction.visible()
                tvCopy.visible()
            }
            mOrder.canEvaluate() -> {
                tvState.text = "已完成"
                tvAction.text = "立即评价"
                ivState.setImageResource(R.mipmap.ic_store_order_state3)
                tvAction.visible()
                tvCopy.visible()
            }
            mOrder.isFinished -> {
                tvState.text = "已完成"
                tvAction.text = ""
                ivState.setImageResource(R.mipmap.ic_store_order_state3)
                tvAction.gone()
                tvCopy.visible()
            }
        }
        // Placeholders appear only while waiting for delivery. In every other state the values are
        // interpolated as they are, so a null waybillNo prints as "null".
        if (mOrder.isWaitingDeliver) {
            tvExpressDelivery.text = "配送方式：暂无"
            tvExpressNumber.text = "快递单号：暂无"
        } else {
            tvExpressDelivery.text = "配送方式：${mOrder.expressName}"
            tvExpressNumber.text = "快递单号：${mOrder.waybillNo}"
        }
        tvName.text = mOrder.takeName
        tvPhone.text = mOrder.phone
        tvAddress.text = mOrder.address
        image.setImageURI(mOrder.goodsImg)
        tvGoodsName.text = mOrder.goodsName
        tvIntegral.text = "${mOrder.priceIntegral}积分"
        tvCount.text = "X${mOrder.buyNumber}"
        tvTotal.text = "${mOrder.totalIntegral}积分"
        tvOrderNO.text = "订单编号：${mOrder.orderNo}"
        // When createTime is null the safe calls yield null, and the label ends in "null".
        tvOrderTime.text = "下单时间：${mOrder.createTime?.toLong()?.toTime()}"

        // The evaluation block becomes visible whenever isEvaluated holds, but it is filled only
        // when evaluateVo is non-null.
        if (mOrder.isEvaluated) {
            llEvaluate.visible()
            mOrder.evaluateVo?.let { llEvaluate.update(it) }
        } else llEvaluate.gone()
    }

    internal fun getData() {
        // This activity serves as both the RequestHelper and the target. The true flag is what the
        // subscriber returns from showToast.
        Api.get().get("user/goodsOrder/${mOrder.id}")
                .defaultScheduler()
                .subscribe(GetDataSubscriber(true, this, null, this))
    }

    private fun getGoodInfo(id: String) {
        showDialog(canCancel = false)
        // The path puts the loginUser() value after the goods id.
        Api.get().get("user/goods/$id/${loginUser()}")
                .defaultScheduler()
                .subscribe(GoodInfoSubscriber(true, this, null, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 with RESULT_OK triggers a reload. The goods screen, opened with code
        // 1, does not.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) //刷新数据
            getData()
    }
}
