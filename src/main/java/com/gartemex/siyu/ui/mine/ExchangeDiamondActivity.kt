/*
 * Converts the user's coin balance into diamonds at 100 diamonds per coin. The wallet LiveData
 * supplies the balance, which is stored in `currency`. A text watcher stores the typed amount in
 * `inputCoin`, caps it at the balance and mirrors the diamond amount into a second field. The
 * exchange button checks the input and then posts a recharge record. On success it clears the
 * input, shows a dialog, broadcasts on `global_pay_success` and reloads the wallet, which feeds
 * the new balance back through the observer.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.ui.mine.dialog.ExchangeSuccessDialog
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.MoneyInputFilter
import com.google.gson.JsonElement
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_exchange_diamond.*

/**
 * 兑换钻石
 */
class ExchangeDiamondActivity : TitleActivity() {

    val mViewModel by lazy {
        ViewModelProvider(this).get(WalletInfoViewModel::class.java)
    }
    // Stays 0.0 until the wallet observer fires, so any positive amount typed before that is
    // clamped back to the formatted zero.
    var currency = 0.0
    // Only updated while the field is non-empty, so clearing the field keeps the last value; the
    // exchange button therefore also checks the text itself.
    var inputCoin = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_diamond)

        val moneyFilter = MoneyInputFilter()
        moneyFilter.setDecimalLength(2)
        evCoinInput.filters = arrayOf<InputFilter>(moneyFilter)
        evCoinInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    inputCoin = s.toString().toDouble()
                    if (inputCoin > currency) {
                        // Setting the text runs this watcher again with the capped value, which
                        // then takes the else branch and fills in diamonds. For example, with a
                        // balance of 5 and an input of 7, the field becomes the formatted 5 and
                        // the diamond field shows 500.
                        evCoinInput.setText(currency.format())
                        evCoinInput.setSelection(evCoinInput.text.length)
                    } else {
                        // Coins times 100, truncated toward zero: 1.25 coins becomes 125 diamonds.
                        evDiamondInput.setText((inputCoin * 100).toInt().toString())
                    }
                } else {
                    evDiamondInput.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        tvAllExchange.setOnClickListener {
            evCoinInput.setText(currency.format())
            evCoinInput.setSelection(evCoinInput.text.length)
        }
        tvExchange.setOnClickListener {
            if (evCoinInput.text.isNullOrEmpty() || inputCoin <= 0) {
                Toast.makeText(this.applicationContext, "请输入要兑换的思遇币", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (inputCoin > currency) {
                Toast.makeText(this.applicationContext, "思遇币不足", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The diamond amount is read back from the mirrored field rather than recomputed here.
            payByCoin(evDiamondInput.text.toString().toDouble(), inputCoin)
        }

        mViewModel.mResult.observe(this, Observer<WalletInfoBean> {
            it?.apply {
                tvDiamond.text = "当前余额" + jewel.format()
                // Inside `apply`, a bare `currency` refers to the bean's field, so the activity's
                // property must be named through the qualified `this`.
                this@ExchangeDiamondActivity.currency = currency!!.toDouble()
                tvCoin.text = "当前余额" + this@ExchangeDiamondActivity.currency
            }
        })
    }

    /**
     * 用思遇币兑换钻石
     */
    private fun payByCoin(buyMoney: Double, pay: Double) {
        showDialog()
        val map = mutableMapOf<String, Any?>()
        map["buyMoney"] = buyMoney
        map["payMoney"] = pay
        map["scene"] = "APP"
        map["type"] = "CURRENCY_EXCHANGE_JEWEL"
        map["userId"] = loginUser(this)
        Api.get().post(
                "user/userRechargeLog",
                map.toRequestBody()
        ).defaultScheduler().subscribe(
                object : RespSubscriber<JsonElement?>(this, null) {
                    override fun onSuccess(t: JsonElement?, from: String?) {
                        evCoinInput.setText("")
                        try {
                            // An exception from showing the dialog is swallowed, so the broadcast
                            // and the wallet reload below still run.
                            ExchangeSuccessDialog().show(supportFragmentManager, "success")
                        } catch (e: Exception) {
                        }
                        LiveEventBus.get<String>("global_pay_success").broadcast("success", true, false)
                        // Reloading pushes a fresh WalletInfoBean through the observer, which
                        // resets `currency` so the cap reflects the new balance.
                        mViewModel.loadData()
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(errorCode: Int, msg: String?) {
                        super.onError(errorCode, msg)
                    }
                }
        )

    }
}
