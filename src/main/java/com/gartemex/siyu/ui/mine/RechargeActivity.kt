/*
 * Runs the recharge screen: the user picks a preset package from a three-column grid or types a
 * custom amount, chooses Alipay or WeChat, and starts a payment. getData fills mList, the balance
 * and rate from the server, and the pay button turns the current choice into a count and a money
 * value for createRechargeOrder. That call posts the order and passes the returned PayInfo to
 * PayUtil for the chosen channel. The activity is registered as a PayListener, so onPaySuccess
 * reloads the data. The global pay-success bus event also reloads it and rechecks first-recharge
 * status, which can open the first-recharge dialog.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optDouble
import cn.kt.baselib.utils.optJsonArray
import cn.kt.baselib.utils.optJsonObj
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.PayInfo
import com.gartemex.siyu.dialog.FirstCzDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.PayType
import com.gartemex.siyu.net.RechargeType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import com.gartemex.siyu.ui.mine.bean.RechargeBean
import com.gartemex.siyu.ui.mine.dialog.PaySuccessDialog
import com.gartemex.siyu.util.PayListener
import com.gartemex.siyu.util.PayUtil
import com.gartemex.siyu.util.dp2px
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import splitties.toast.toast

class RechargeActivity : TitleActivity(), PayListener { //充值界面

    private val chargeName = "思遇币　　"
    /**
     * Defaults to Alipay and is changed only by the two radio buttons; createRechargeOrder reads
     * it, and so do its reply handler and onPaySuccess.
     */
    private var payType: PayType = PayType.ALIBABA
    private val mList = ArrayList<RechargeBean>()
    val mViewMode by lazy { ViewModelProvider(this).get(UserInfoViewModel::class.java) }
    private val mAdapter by lazy { RechargeAdapter(R.layout.item_recharge, mList) }
    /**
     * Multiplier from currencySet.ordinaryRate that turns a typed count into money; it stays 0.0
     * until getData succeeds, so a custom amount entered before then is sent with payMoney 0.0.
     */
    private var rate = 0.0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        setTitle("充值")
        tv_right.text="账单"
        tv_right.setTextColor(Color.parseColor("#80333333"))
        tv_right.setOnClickListener {
            val intent = Intent(this, RechargeDetailActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>(
                "rechargeType" to RechargeType.RECHARGE_FICTITIOUS))
            startActivity(intent)
        }
        // Any "global_pay_success" event re-queries first-recharge status and reloads the balance
        // and package list, tied to this activity's lifecycle.
        LiveEventBus.get("global_pay_success", String::class.java).observe(this, Observer {
            mViewMode.isFirstCz()
            getData()
        })
        mViewMode.isFirstCzyLive.observe(this, Observer {
            // A null result is ignored; only state "1" shows the first-recharge dialog.
            if (it != null){
                if (it.state == "1"){
                    showFifrstCzDialog()
                }
            }

        })
        PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.addItemDecoration(GirdItemDecoration(3, 6.dp2px))
        findViewById<EditText>(R.id.etInputCount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The early return matters because picking a preset clears this field; without it,
                // that clear would immediately deselect the preset just chosen.
                if (s.isNullOrEmpty()) {
                    return
                }
                // Typing any non-empty text deselects every preset, so a typed amount and a
                // selected package never both drive the pay button.
                mList.forEach {
                    if (it.isSelected) {
                        it.isSelected = false
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<RadioButton>(R.id.rbAliPay).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                payType = PayType.ALIBABA
            }
        }

        findViewById<RadioButton>(R.id.rbWeChatPay).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                payType = PayType.WX
            }
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mList[position]
            // Tapping the already-selected package does nothing, so a selection cannot be toggled
            // off by tapping it again.
            if (item.isSelected) {
                return@setOnItemClickListener
            }
            mList.forEach {
                if (it.isSelected) {
                    it.isSelected = false
                }
            }

            item.isSelected = true
            // Clears any typed amount so the preset is the only source of the charge.
            findViewById<EditText>(R.id.etInputCount).text.clear()
            mAdapter.notifyDataSetChanged()
        }

        findViewById<TextView>(R.id.tvChargeHelp).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>(
                "url" to "${Api.HTML_URL}5",
                "title" to "充值帮助"))
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.ivExchange).setOnClickListener {
            val intent = Intent(this, ExchangeDiamondActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.ivPay).setOnClickListener {
            // A selected preset takes priority; the text field is used only when no preset is
            // selected.
            val bean: RechargeBean? = mList.firstOrNull { it.isSelected }
            val etCount = findViewById<EditText>(R.id.etInputCount).text.toString().trim()
            if (bean == null && etCount.isEmpty()) {
                toast("请选择充值金额")
                return@setOnClickListener
            }
            var chargeCount: Double
            var chargeMoney: Double = 0.0
            if (bean != null) {
                // A null quota or money from the server becomes 0.0 and is sent as-is, with no
                // range check on preset values.
                chargeCount = bean.quota ?: 0.0
                chargeMoney = bean.money ?: 0.0
            } else {
                // unparsable input falls through to the range check below
                chargeCount = etCount.toDoubleOrNull() ?: 0.0
                // Custom amounts must be in (0, 5000]: "abc" parses to 0.0 and is rejected, "6000"
                // is rejected, and "100" with a rate of 0.1 gives chargeMoney 10.0.
                if (chargeCount <= 0 || chargeCount > 5000) {
                    toast("充值金额不能小于0或大于5000")
                    return@setOnClickListener
                }
                chargeMoney = chargeCount * rate
            }

            createRechargeOrder(chargeCount, chargeMoney)
        }

        PayUtil.addPayListener(this)
        // The balance shows 0.0 until getData replaces it with the server value.
        refreshBalance(0.0)
        showDialog()
        getData()
    }

    private fun getData() {
        // Loads the balance, the preset packages and the conversion rate for the logged-in user in
        // one request.
        Api.get().get("user/userRechargeLog/currency/${loginUser()}")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this) {
                override fun onSuccess(data: JsonObject?, message: String?) {
                    val jsonObj = data as JsonObject?
                    jsonObj?.apply {
                        val balance = jsonObj.optDouble("currency")
                        refreshBalance(balance)
                        val rechargeArr = jsonObj.optJsonArray("rechargeSet")
                        val currencySet = jsonObj.optJsonObj("currencySet")
                        val r = currencySet.optDouble("ordinaryRate")
                        rate = r
                        // The list is cleared before parsing, so a reload after a payment replaces
                        // the packages rather than appending to them; if parsing yields null, the
                        // grid is left empty.
                        mList.clear()
                        val list = Gson().fromJson<ArrayList<RechargeBean>>(
                            rechargeArr,
                            object : TypeToken<ArrayList<RechargeBean>>() {}.type
                        )
                        list?.apply { mList.addAll(this) }
                        mAdapter.notifyDataSetChanged()
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
    }

    private fun refreshBalance(balance: Double) {
        // Shows the Double's default text form, so a balance of 100 appears as "100.0".
        findViewById<TextView>(R.id.tvBalance).text = "${balance}"
    }

    /**
     * 创建充值订单
     */
    private fun createRechargeOrder(chargeCount: Double, chargeMoney: Double) {
        showDialog()
        // orderMoney carries the coin count and payMoney the price; for presets these are quota
        // and money, and for custom input they are the typed count and count × rate.
        val params = mapOf(
            "userId" to loginUser(),
            "payType" to payType,
            "channel" to "APP_ANDROID",
            "orderMoney" to chargeCount,
            "payMoney" to chargeMoney,
            "orderType" to "RECHARGE_FICTITIOUS"
        )
        Api.get().post("user/pay/initiatePay", params.toRequestBody()).defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this@RechargeActivity) {
                override fun onSuccess(data: JsonObject?, message: String?) {
                    val jsonObj = data as JsonObject?
                    jsonObj?.apply {
                        val payInfo = Gson().fromJson<PayInfo>(jsonObj, object : TypeToken<PayInfo>() {}.type)
                        // payType is read when the reply arrives, not when the order was built.
                        // Only the Alipay and WeChat values start a payment; any other value does
                        // nothing.
                        when (payType) {
                            PayType.ALIBABA -> {
                                PayUtil.aliPay(this@RechargeActivity, payInfo.orderInfo)
                            }
                            PayType.WX -> {
                                PayUtil.weChatPay(payInfo)
                            }
                            else -> {
                            }
                        }
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
    }

    override fun onPaySuccess() {
        try {
            // If showing the dialog throws, a toast reports the success instead; the balance is
            // reloaded either way.
            PaySuccessDialog(payType).show(supportFragmentManager, "success")
        } catch (e: Exception) {
            toast("充值成功")
        }
        getData()
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy so PayUtil holds no reference to this
        // finished activity.
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
        super.onDestroy()

    }

    /**
     * Opens the first-recharge dialog full-screen and centred with a scale animation; a touch
     * outside it closes it.
     */
    fun showFifrstCzDialog(){ //首充弹窗
        val fifrstCzDialog = (FirstCzDialog.init(supportFragmentManager,
            "https://images.example/img/first_recharge.png")
            .setAnimStyle(R.style.LDialogScaleAnimation)
            .setCancelableOutside(true)
            .setWidthScale(1.0f)
            .setHeightScale(1.0f)
            .setGravity(Gravity.CENTER) as FirstCzDialog)
            .setOnclickLitener(object : FirstCzDialog.FirstCzDialogClickInterface {
                override fun onClickBt(dialog: com.gartemex.siyu.dialog.base.MyBaseLDialog<*>) {
                }
            })
        fifrstCzDialog.show()
    }
}
