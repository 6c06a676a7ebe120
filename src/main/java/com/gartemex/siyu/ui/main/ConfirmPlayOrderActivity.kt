/*
 * Lets the user confirm and submit an order for a skill offered by a user passed in the launching
 * intent. One PlayOrderReq is filled in piece by piece: the skill picker, time picker, remark
 * watcher and quantity stepper each write their own field. tempSkillInfo holds the current unit
 * price, so calculationPrice can redraw the subtotal and total whenever the quantity or skill
 * changes. Submitting copies in the quantity and posts the request. On success a payment dialog
 * opens, and its callback moves to the order detail screen and finishes with RESULT_OK.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.optDouble
import cn.kt.baselib.utils.optString
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean
import com.gartemex.siyu.ui.main.bean.PlayOrderReq
import com.gartemex.siyu.ui.main.dialog.SelectServiceTimeDialog
import com.gartemex.siyu.ui.mine.UserOrderDetailActivity
import com.gartemex.siyu.ui.mine.dialog.ChooseGodSkillDialog
import com.gartemex.siyu.util.showPayPlayDialog
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.view.CartNumberView
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_confirm_play_order.*
import splitties.toast.toast

class ConfirmPlayOrderActivity : TitleActivity() {

    /**
     * Null when the "data" extra is missing or is not a GodSkillIntroBean; the user and skill
     * blocks below are then skipped and the price counts as 0.
     */
    private val skillInfo by lazy { intent.getSerializableExtra("data") as? GodSkillIntroBean }

    /**
     * Starts at 1 to match the stepper minimum set in onCreate, and is copied into buyNumber only
     * when the order is submitted.
     */
    private var mNum = 1
    /**
     * Unit price used for the totals, kept apart from the request so calculationPrice never reads
     * playOrderReq; null is treated as 0.0.
     */
    var tempSkillInfo: Double? = null

    private val playOrderReq by lazy { PlayOrderReq() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_play_order)
        setTitle("确认订单")

        tempSkillInfo = skillInfo?.skill?.money
        playOrderReq.money = skillInfo?.skill?.money

        cartNum.setMin(1)
        cartNum.setOnNumberChangeListener(object : CartNumberView.OnNumberChangeListener {
            override fun onChanged(num: Int, type: Int, view: View) {
                tvNumCount.text = "数量:${num}"
                mNum = num
                calculationPrice()
            }
        })

        tvSkill.setOnClickListener {
            // The picker opens only when the intent carried a user, and it is given that user's
            // id.
            skillInfo?.user?.apply {
                ChooseGodSkillDialog()
                        .apply {
                            arguments = bundleOf(
                                    "id" to userId
                            )
                            // Only selectType 1 is handled, and it replaces the shown skill, the
                            // price, the request's skillId and money, and then the totals
                            // together.
                            setDialogListener { selectType, bean ->
                                if (selectType == 1) {
                                    this@ConfirmPlayOrderActivity.tvSkill.text = bean?.skillName
                                    this@ConfirmPlayOrderActivity.tvPrice.text = "${bean?.money.format()}币/${bean?.chargingType?.value}"
                                    tempSkillInfo = bean?.money
                                    playOrderReq.skillId = bean?.skillId ?: ""
                                    playOrderReq.money = bean?.money
                                    calculationPrice()
                                }
                            }
                        }
                        .show(supportFragmentManager, "time")
            }
        }
        tvTime.setOnClickListener {
            SelectServiceTimeDialog()
                    .apply {
                        // A null pair sets startTime to -1, which makes submit ask for a service
                        // time again.
                        setDialogListener { selectType, bean ->
                            if (selectType == 0) {
                                this@ConfirmPlayOrderActivity.tvTime.text = bean?.first
                                playOrderReq.startTime = bean?.second ?: -1
                            }
                        }
                    }
                    .show(supportFragmentManager, "time")
        }
        etRemark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the untrimmed length, while mark stores the trimmed text.
                tvTxtCount.text = "${s?.length}/50"
                playOrderReq.mark = s?.toString()?.trim() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        tvSubmit.setOnClickListener {
            // -1 marks a service time that has not been chosen
            if (playOrderReq.startTime == -1L) {
                toast("请选择服务时间")
                return@setOnClickListener
            }
            playOrderReq.buyNumber = mNum
            createOrder()
        }




        // calculationPrice already works here because tempSkillInfo was set from the same skill at
        // the top of onCreate.
        skillInfo?.skill?.apply {
            avatar.setImageURI(skillInfo?.user?.avatar)
            tvName.text = skillInfo?.user?.nickName
            tvSkill.text = skillName
            tvPrice.text = "${money.format()}币/${chargingType?.value}"
            skillInfo?.user?.apply {
                ageGenderView.update(this)
            }
            calculationPrice()
            playOrderReq.playerUserId = skillInfo?.user?.userId
            playOrderReq.money = money
            playOrderReq.skillId = skillId ?: ""
        }
        // Sets the default service time to now, so an order can be sent without opening the time
        // dialog.
        playOrderReq.startTime = 0
        tvTime.text = "现在"
    }

    private fun calculationPrice() {
        // Example: quantity 3 at 25.5 per unit gives 76.5, formatted and followed by the currency
        // sign.
        val price = "${(mNum * (tempSkillInfo ?: 0.0)).format()}币"
        tvPriceCount.text = "小计:".appendSpan(price) { it.color(this, R.color.color_ed4) }
        tvTotalPrice.text = "总额:".appendSpan(price) { it.color(this, R.color.color_ed4).size(0, it.contentLength - 1, 24).style(0, it.contentLength - 1) }
    }


    private fun createOrder() {
        showDialog()
        // Sends the whole accumulated request; showDialog is shown before the call.
        Api.get().post("play/order", playOrderReq.toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }

                    override fun onSuccess(response: JsonObject?, msg: String?) {
                        // If a field is missing from the reply, the price and balance become 0.0
                        // and the order id an empty string; balance is read but not passed on.
                        val price = response?.optDouble("orderMoney") ?: 0.0
                        val balance = response?.optDouble("balance") ?: 0.0
                        val orderId = response?.optString("showId") ?: ""
                        // The lambda runs from the payment dialog, and only then does the screen
                        // open the order detail and return RESULT_OK to its caller.
                        this@ConfirmPlayOrderActivity.showPayPlayDialog(orderId, skillInfo?.user?.imCode, price, skillInfo?.user?.nickName) {
                            startActivity<UserOrderDetailActivity>("id" to orderId)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                })
    }
}
