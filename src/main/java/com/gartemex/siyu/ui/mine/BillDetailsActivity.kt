/*
 * Shows the details of a single bill entry. It reads the bill type and id from the launching
 * intent and fetches the record from "user/userBankDetail/detail". It then fills the header views
 * and appends label/value rows to a list shared with the RecyclerView adapter. The header also has
 * a contact link that requests storage permission before opening a customer-service chat with the
 * user's profile attached.
 */
package com.gartemex.siyu.ui.mine

import android.Manifest
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.adapter.BillDetailsAdapter
import com.gartemex.siyu.ui.mine.bean.BillDetailsBean
import com.gartemex.siyu.ui.mine.bean.BillItemBean
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.getPhone
import com.gartemex.siyu.util.getUserId
import com.facebook.drawee.view.SimpleDraweeView
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.HashMap

class BillDetailsActivity: TitleActivity() {

    /**
     * Read lazily from the intent on first access and possibly null; queryDetail sends null as an
     * empty string, and showDetails matches it against the four known type keys.
     */
    private val type: String? by lazy { intent.getStringExtra("type") }
    private val bId: String? by lazy { intent.getStringExtra("bId") }

    /**
     * Backing list owned by this activity and handed to the adapter by reference, so rows added in
     * showDetails appear once notifyDataSetChanged runs.
     */
    private val mItemBeanList = ArrayList<BillItemBean>()
    private val adapter: BillDetailsAdapter by lazy { BillDetailsAdapter(mItemBeanList) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_details)

        setTitle("账单详情")

        // The layout manager and adapter are attached before queryDetail starts, so the notify at
        // the end of showDetails has a bound list to redraw.
        findViewById<RecyclerView>(R.id.recyclerDetails).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerDetails).adapter = adapter

        val tvContact = findViewById<TextView>(R.id.tvContact)
        tvContact.setOnClickListener {
            // The combined request emits one Permission result for the storage permission, and the
            // when below branches on it.
            RxPermissions(this@BillDetailsActivity).requestEachCombined(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe { p ->
                when {
                    p.granted -> {
                        // Missing profile fields fall back to empty strings, so every key is
                        // always present in the map given to MQIntentBuilder.
                        val clientInfo = HashMap<String, String>()
                        val user = getLoginUserInfo()
                        clientInfo["name"] = user?.nickName ?: ""
                        clientInfo["tel"] = this.getPhone() ?: ""
                        clientInfo["avatar"] = user?.avatar ?: ""
                        clientInfo["comment"] = getUserId(this)

                        val intent = MQIntentBuilder(this@BillDetailsActivity)
                                .setClientInfo(clientInfo) //传入自定义顾客信息
                                .build()
                        startActivity(intent)
                    }
                    // Denied, but the system still allows asking again, so the user is only told
                    // to enable it.
                    p.shouldShowRequestPermissionRationale -> {
                        Toast.makeText(applicationContext, "请打开权限:${p.name}", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // Denied with no rationale to show (the user chose not to be asked again),
                        // so the message states that the app needs the permission.
                        Toast.makeText(applicationContext, "应用需要权限:${p.name}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        queryDetail()
    }

    private fun queryDetail() {
        Api.get().get(
                "user/userBankDetail/detail",
                mapOf(
                        "type" to (type ?: ""),
                        "bId" to (bId ?: "")
                )
        ).defaultScheduler().subscribe(object : RespSubscriber<BillDetailsBean>(this) {
            // A null payload is ignored, leaving the screen with its layout defaults.
            override fun onSuccess(data: BillDetailsBean?, msg: String?) {
                data?.let { showDetails(it) }
            }

            // Returning true opts this request into RespSubscriber's toast behaviour; onError adds
            // nothing beyond the base handling.
            override fun showToast() = true

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    /**
     * Picks the branch by the intent type, not by any field in the response. An unmatched or null
     * type adds no rows and leaves the header untouched, though the adapter is still notified.
     * Amounts are signed by direction, for example currency 50 on GIFT_BUY shows "-50钻" and on
     * JEWEL_RECHARGE shows "+50钻".
     */
    fun showDetails(data: BillDetailsBean) {
        when (type) {
            // 礼物支付
            "GIFT_BUY" -> {
                findViewById<SimpleDraweeView>(R.id.ivMoneyType)
                        .setImageURI(data.showImg)
                findViewById<TextView>(R.id.tvMoneyMark).text = "聊天室打赏" + data.giftName + "礼物"
                findViewById<TextView>(R.id.tvMoney).text = "-" + data.currency + "钻"

                mItemBeanList.add(BillItemBean("付款方式", "钻石支付", R.mipmap.ic_bill_diamonds))
                mItemBeanList.add(BillItemBean("物品说明", data.mark))
                mItemBeanList.add(BillItemBean("创建时间", data.createTime.toTime()))
                mItemBeanList.add(BillItemBean("打赏主播ID", data.otherId))
                // The room row is added only when roomId is neither null nor empty, which makes
                // the !! below non-null.
                if (!data.roomId.isNullOrEmpty()) {
                    mItemBeanList.add(BillItemBean("打赏聊天室ID", data.roomId!!))
                }
            }

            // 钻石充值
            "JEWEL_RECHARGE" -> {
                findViewById<SimpleDraweeView>(R.id.ivMoneyType)
                        .setImageResource(R.mipmap.ic_bill_diamonds)
                findViewById<TextView>(R.id.tvMoneyMark).text = "钻石购买"
                findViewById<TextView>(R.id.tvMoney).text = "+" + data.currency + "钻"

                mItemBeanList.add(BillItemBean("付款方式", data.paymentTitle, data.paymentIcon))
                mItemBeanList.add(BillItemBean("物品说明", data.mark))
                mItemBeanList.add(BillItemBean("创建时间", data.createTime.toTime()))
                // The order number row is skipped when orderNo is null; the CURRENCY_RECHARGE
                // branch adds it unconditionally.
                if (data.orderNo != null) {
                    mItemBeanList.add(BillItemBean("订单号", data.orderNo))
                }
            }

            // 思遇币充值
            "CURRENCY_RECHARGE" -> {
                findViewById<SimpleDraweeView>(R.id.ivMoneyType)
                        .setImageResource(R.mipmap.ic_bill_siyucurrency)
                findViewById<TextView>(R.id.tvMoneyMark).text = "思遇币购买"
                findViewById<TextView>(R.id.tvMoney).text = "+" + data.currency + "币"

                mItemBeanList.add(BillItemBean("付款方式", data.paymentTitle, data.paymentIcon))
                mItemBeanList.add(BillItemBean("物品说明", data.mark))
                mItemBeanList.add(BillItemBean("创建时间", data.createTime.toTime()))
                mItemBeanList.add(BillItemBean("订单号", data.orderNo))
            }

            // 陪玩订单支付
            "ORDER_PAY" -> {
                // Maps orderState codes 0 to 6 to status labels, for example 4 shows "已完成". Any
                // other code clears the text.
                findViewById<TextView>(R.id.tvState).text = when (data.orderState) {
                    0 -> "未支付"
                    1 -> "待接单"
                    2 -> "待服务"
                    3 -> "服务中"
                    4 -> "已完成"
                    5 -> "已退款"
                    6 -> "已取消"
                    else -> ""
                }

                // The payment-type image is hidden for this type only; the other branches set an
                // image URI or resource instead.
                findViewById<SimpleDraweeView>(R.id.ivMoneyType).gone()
                findViewById<TextView>(R.id.tvMoneyMark).text = "陪玩" + data.skillName + "订单"
                findViewById<TextView>(R.id.tvMoney).text = "-" + data.currency + "币"

                mItemBeanList.add(BillItemBean("付款方式", "思遇币支付", R.mipmap.ic_bill_siyucurrency))
                mItemBeanList.add(BillItemBean("物品说明", data.mark))
                mItemBeanList.add(BillItemBean("创建时间", data.createTime.toTime()))
                mItemBeanList.add(BillItemBean("用户ID", data.userId))
                mItemBeanList.add(BillItemBean("大神ID", data.otherId))
                mItemBeanList.add(BillItemBean("订单号", data.orderNo))
            }
        }

        // A single full refresh after all rows for the branch are appended.
        adapter.notifyDataSetChanged()
    }

}
