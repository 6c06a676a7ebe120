/*
 * Lets the user buy diamonds, either by picking a preset package from a three-column grid or by
 * typing a custom amount, and then paying with Alipay, WeChat Pay or the in-app coin balance.
 * getData loads the balance, the packages and the yuan-per-diamond rate into fields that the grid,
 * the price preview and the pay button all read. Coin payments go straight to the recharge-log
 * endpoint, while the other two create an order whose payment info is handed to PayUtil. Success
 * from either path ends in onPaySuccess or the global_pay_success bus event, and both reload the
 * data.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.optDouble
import cn.kt.baselib.utils.optJsonArray
import cn.kt.baselib.utils.optJsonObj
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.PayInfo
import com.gartemex.siyu.dialog.FirstCzDialog
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.PayType
import com.gartemex.siyu.net.RechargeType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import com.gartemex.siyu.ui.mine.bean.RechargeBean
import com.gartemex.siyu.ui.mine.dialog.PaySuccessDialog
import com.gartemex.siyu.util.PayListener
import com.gartemex.siyu.util.PayUtil
import com.gartemex.siyu.util.dp2px
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setSelected
import com.gartemex.siyu.util.toRequestBody
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_recharge_jewel.*
import splitties.toast.toast

/**
 *充值钻石
 */
class RechargeJewelActivity : TitleActivity(),PayListener {
    private var exchangeRate: Double = 0.0
    /**
     * Yuan cost of one diamond, taken from ordinaryRate in getData; it stays 0.0 until the first
     * load succeeds, so earlier previews and custom orders price at zero.
     */
    private var rate: Double = 0.0
    private val chargeName = "钻石　　"
    /**
     * Backing list shared with mAdapter. The click and text handlers keep at most one entry with
     * isSelected set.
     */
    private val mList = arrayListOf<RechargeBean>()
    val mViewMode by lazy { ViewModelProvider(this).get(UserInfoViewModel::class.java) }
    /**
     * Read both when the pay button is pressed and inside the adapter's convert, so changing it
     * changes the grid labels too.
     */
    private var payType = PayType.ALIBABA
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_jewel)
        setTitle("充值")
        tv_right.text = "账单"
        tv_right.setOnClickListener {
            startActivity(
                Intent(this, RechargeDetailActivity::class.java).fillIntentArguments("rechargeType" to RechargeType.RECHARGE_JEWEL)
            )
        }

        // Any global_pay_success broadcast, including the one sent by payByCoin, rechecks
        // first-recharge status and reloads balance and packages.
        LiveEventBus.get("global_pay_success", String::class.java).observe(this, Observer {
            mViewMode.isFirstCz()
            getData()
        })

        // The first-recharge dialog is shown only when the view model reports state "1"; a null
        // value or any other state does nothing.
        mViewMode.isFirstCzyLive.observe(this, Observer {
            if (it != null) {
                if (it.state == "1") {
                    showFifrstCzDialog()
                }
            }

        })
        PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")
        mRecyclerView?.adapter = mAdapter
        mRecyclerView?.setHasFixedSize(true)
        mRecyclerView?.isNestedScrollingEnabled = false
        mRecyclerView?.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView?.addItemDecoration(GirdItemDecoration(3, 6.dp2px))
        // Each radio button sets payType only when it becomes checked, then rebinds the grid so
        // prices switch between the coin and yuan formats.
        rbAliPay.setOnCheckedChangeListener { _, b ->
            if (b) {
                payType = PayType.ALIBABA
                refreshOrderMoney()
            }
        }
        rbWeChatPay.setOnCheckedChangeListener { _, b ->
            if (b) {
                payType = PayType.WX
                refreshOrderMoney()
            }
        }
        rbBalancePay.setOnCheckedChangeListener { _, b ->
            if (b) {
                payType = PayType.COIN
                refreshOrderMoney()
            }
        }
        tvChargeHelp.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    WebViewActivity::class.java
                ).fillIntentArguments("url" to Api.HTML_URL + 4, "title" to "充值帮助")
            )
        }
        etInputCount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Typing a custom amount clears any selected package, so the pay button never sees
                // both a package and a typed count.
                if (p0 != null && p0.isNotEmpty()) {
                    mList.forEach {
                        if (it.isSelected)
                            it.isSelected = false
                    }
                    mAdapter.notifyDataSetChanged()
                    // The preview multiplies the typed diamond count by rate; with rate 0.1,
                    // typing 100 shows 10.
                    val uint = "(￥:" + (p0.toString().toDouble() * rate).format() + "元)"
                    showRMB.text = uint
                } else {
                    showRMB.text = ""
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }


        })
        // Selecting a package is single-choice, and tapping the already selected one returns
        // early. Clearing the input field also fires afterTextChanged with empty text, which
        // blanks the preview as well.
        mAdapter.setOnItemClickListener { _, _, position ->
            val rechargeBean = mList[position]
            if (rechargeBean.isSelected) {
                return@setOnItemClickListener
            }
            mList.forEach {
                if (it.isSelected)
                    it.isSelected = false
            }
            rechargeBean.isSelected = true
            mAdapter.notifyDataSetChanged()
            etInputCount.text.clear()
            showRMB.text = ""
            refreshOrderMoney()
        }
        tvPay.setOnClickListener {
            // A selected package wins; the typed count is used only when nothing in the grid is
            // selected.
            val rechargeBean = mList.firstOrNull { it.isSelected }
            val count = etInputCount.text.toString().trim()
            if (rechargeBean == null && count.isEmpty()) {
                toast("请选择充值金额")
            } else {
                var buy = 0.0//用户购买的钻石
                var pay = 0.0//用户需要支付的人民币
                if (rechargeBean != null) {
                    // Package amounts come from the server list, and a missing quota or money
                    // counts as 0.0.
                    buy = rechargeBean.quota?:0.0
                    pay = rechargeBean.money?:0.0
                } else {
                    buy = count.toDouble()
                    // Custom amounts must lie in (0, 999999]. The multiple-of-ten check runs on
                    // the integer part, so 30 passes and 25 is rejected.
                    if (buy <= 0 || buy > 999999) {
                        toast("充值金额不能小于0或大于999999")
                        return@setOnClickListener
                    } else if (buy.toInt() % 10 != 0) {
                        toast("充值金额必须是10的倍数")
                        return@setOnClickListener
                    }
                    // The cost of a custom amount is derived here the same way as in the preview,
                    // for example 50 diamonds at rate 0.2 costs 10.
                    pay = buy * rate
                }
                // Coin payments settle on the server directly; Alipay and WeChat need an order
                // created first.
                if (payType == PayType.COIN) {
                    payByCoin(buy, pay)//payType==COIN
                } else {
                    createRechargeOrder(buy, pay)
                }
            }


        }
        // Registers this activity for PayUtil's success callback, which lands in onPaySuccess;
        // onDestroy undoes it.
        PayUtil.addPayListener(this)
        refreshBalance(0.0)
        showDialog()
        getData()
    }

    /**
     * Only the grid rebind has an effect here, so that convert picks up the new payType.
     */
    private fun refreshOrderMoney() {
        val rechargeBean = mList.firstOrNull { it.isSelected }
        var count = etInputCount.text.toString().trim()
        mAdapter.notifyDataSetChanged()

    }

    private fun getData() {
        // The request path includes the id returned by loginUser, and the response carries
        // everything the screen shows.
        Api.get().get("user/userRechargeLog/jewel/${loginUser()}")
            .defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@RechargeJewelActivity, null) {
                override fun onSuccess(data: JsonObject?, msg: String?) {
                    if (data != null) {
                        // The "jewel" field is the diamond balance, while "currency" further down
                        // is the coin balance shown on the coin radio button.
                        val balance = data.optDouble("jewel")
                        refreshBalance(balance)
                        val jsonArray = data.optJsonArray("rechargeSet")
                        val jsonObje = data.optJsonObj("jewelSetVo")
                        rate = jsonObje.optDouble("ordinaryRate")
                        exchangeRate = jsonObje.optDouble("exchangeRate")
                        // The list is cleared before parsing, so a response with no rechargeSet
                        // leaves the grid empty instead of stale.
                        mList.clear()
                        Gson().fromJson<ArrayList<RechargeBean>>(
                            jsonArray,
                            object : TypeToken<ArrayList<RechargeBean>>() {}.type
                        )?.let { mList.addAll(it) }
                        mAdapter.notifyDataSetChanged()
                        val banlance = data.optDouble("currency")
                        rbBalancePay.text = "思遇币(${banlance.format()})币"
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
    }

    private fun createRechargeOrder(buy: Double, pay: Double) {
        showDialog()
        // orderMoney is the diamond count and payMoney the yuan price; payType is sent as the enum
        // itself.
        Api.get().post(
            "user/pay/initiatePay",
            mapOf(
                "userId" to loginUser(),
                "payType" to payType,
                "channel" to "APP_ANDROID",
                "orderMoney" to buy,
                "payMoney" to pay,
                "orderType" to "RECHARGE_JEWEL"
            ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this@RechargeJewelActivity, null) {

            override fun onSuccess(data: JsonObject?, msg: String?) {
                if (data != null) {
                    // The whole response is parsed into PayInfo. WeChat receives the full object
                    // and Alipay only its orderInfo string.
                    val payInfo = Gson().fromJson<PayInfo>(
                        data,
                        object : TypeToken<PayInfo>() {}.type
                    )
                    // COIN never reaches this method because the pay button routes it to
                    // payByCoin, so the else branch is empty.
                    when (payType) {
                        PayType.WX -> PayUtil.weChatPay(payInfo)
                        PayType.ALIBABA -> PayUtil.aliPay(this@RechargeJewelActivity,payInfo.orderInfo)
                        else -> {
                        }
                    }
                }
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })

    }

    private fun payByCoin(buy: Double, pay: Double) {
        showDialog()
        // Pays with coins, sending the diamond count as buyMoney and the computed price as
        // payMoney.
        Api.get().post("user/userRechargeLog", mapOf(
            "buyMoney" to buy,
            "payMoney" to pay,
            "scene" to "APP",
            "type" to "CURRENCY_EXCHANGE_JEWEL",
            "userId" to loginUser()
        ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonElement>(this@RechargeJewelActivity, null) {
            override fun onSuccess(data: JsonElement?, msg: String?) {
                // Shows success and reloads locally, then broadcasts to other observers. This
                // activity's own bus observer therefore reloads the data a second time.
                onPaySuccess()
                LiveEventBus.get<String>("global_pay_success").broadcast("success", true, false)
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    /**
     * Built lazily over mList, so notifyDataSetChanged after any change to mList or payType is
     * enough to refresh the grid.
     */
    private val mAdapter by lazy {
        object : BaseAdapter<RechargeBean>(R.layout.item_grid_recharge_info, mList) {
            override fun convert(helper: BaseViewHolder, item: RechargeBean) {
                // The same money value reads as a coin amount under COIN and as a yuan price
                // otherwise.
                helper.setText(
                    R.id.tvUpDown,
                    if (payType == PayType.COIN) {
                        "${item.money}币"
                    } else {
                        "¥${item.money}"
                    }
                )
                    .setText(R.id.tvTopQuantity, item.quota.format())
                    .setSelected(R.id.rlRoot, item.isSelected)
                    .setSelected(R.id.tvUpDown, item.isSelected)
                    .setSelected(R.id.tvTopQuantity, item.isSelected)
            }
        }
    }

    /**
     * 刷新余额
     */
    private fun refreshBalance(balonce: Double) {
        // Only the diamond balance is shown here, and onCreate first calls this with 0.0 until
        // getData returns.
        tvBalance.text = "${balonce.format()}"
    }

    override fun onPaySuccess() {
        // If showing the success dialog throws, a plain toast is shown instead. Either way the
        // data is reloaded so the balance reflects the purchase.
        try {
            val dialog = PaySuccessDialog(payType)
            dialog.show(supportFragmentManager, "success")
        } catch (e: Exception) {
            toast("充值成功")
        }
        getData()

    }

    override fun onDestroy() {
        // Removes the listener added in onCreate before the activity goes away, then unregisters
        // the payment app registration.
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
        super.onDestroy()
    }
    fun showFifrstCzDialog() {
        // Opens a full-width, full-height centered first-recharge dialog whose button just
        // dismisses it.
        FirstCzDialog.init(supportFragmentManager, "123")
            .setAnimStyle(R.style.LDialogScaleAnimation)
            .setCancelableOutside(true)
            .setWidthScale(1.0f)
            .setHeightScale(1.0f)
            .setGravity(Gravity.CENTER)
            .setOnclickLitener(object : FirstCzDialog.FirstCzDialogClickInterface {
                override fun onClickBt(baseLDialog: MyBaseLDialog<*>) {
                    baseLDialog.dismiss()
                }
            })
            .show()
    }
}
