/*
 * A bottom-anchored dialog for buying a decoration for one of three durations, paid from the jewel
 * balance. Arguments give a "type" and, for "avatar" or "inAnimation", a serialized AvatarBean
 * whose three day and price pairs fill the options. Tapping an option runs changeView, which
 * stores selectPosition, and the buy button reads it in userDecorateBuy. That method checks the
 * balance text written by the WalletInfoViewModel observer, then sends a PUT. On success it sends
 * a local broadcast with the decoration id and expiry and closes the dialog; on error it
 * re-enables the button.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.RechargeJewelActivity
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.ui.mine.bean.BuyDressBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody
import kotlinx.android.synthetic.main.dialog_buy_dress_up.*

class BuyDressUpDialog : BaseDialogFragment<String>() {
    // Read from the arguments on first access. Only "avatar" and "inAnimation" fill avatarBean;
    // any other value leaves it null, so every price falls back to 0.
    val buyType  by lazy { arguments?.getString("type") }
    var avatarBean: AvatarBean? = null
    // Lazily created and scoped to this fragment, so its mResult survives only as long as the
    // dialog's ViewModel store.
    private val mViewModel: WalletInfoViewModel by lazy { ViewModelProvider(this).get(WalletInfoViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Makes the window full width and content height, pinned to the bottom; touching outside
        // the dialog closes it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_buy_dress_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lvFirstDay.setOnClickListener { changeView(1) }
        lvSecondDay.setOnClickListener { changeView(2) }
        lvThirdDay.setOnClickListener { changeView(3) }
        tvRecharge.setOnClickListener {
            startActivity<RechargeJewelActivity>()
            dismiss()
        }
        when (buyType) {
            "avatar", "inAnimation" -> {
                // The cast is non-null, so a missing "data" argument throws here instead of
                // leaving avatarBean null.
                avatarBean = arguments?.getSerializable("data") as AvatarBean
                showAvatar()
            }
        }
        // userDecorateBuy later parses this text with toInt(), so the output of format() must stay
        // plain digits or the balance check throws.
        mViewModel.mResult.observe(this, Observer {
            if (it != null) {
                tvDiamond.text = it.jewel.format()
            }
        })
        // 注册事件
        btnBuy.setOnClickListener {
            userDecorateBuy()
        }
    }

    // Holds 1, 2 or 3 as set by changeView. It starts at 1, so buying without tapping an option
    // uses the first duration.
    var selectPosition = 1

    private fun showAvatar() {
        val data = avatarBean
        if (data != null) {
            tvFirstDay.text = "${data.oneEffectiveDay}天"
            tvFirstPrice.text = data.onePrice
            tvSecondDay.text = "${data.twoEffectiveDay}天"
            tvSecondPrice.text = data.twoPrice
            tvThirdDay.text = "${data.threeEffectiveDay}天"
            tvThirdPrice.text = data.threePrice
        }
    }


    // Takes the day count and price of the selected option, compares the price with the displayed
    // balance, and only then calls the server. For example, with twoPrice "30" and a balance of
    // "100", position 2 gives 100 >= 30 and the request goes out.
    private fun userDecorateBuy() {
        val buyDate: String
        val buyPrice: Int
        when (selectPosition) {
            1 -> {
                buyDate = avatarBean?.oneEffectiveDay.toString()
                // Prices are Strings, so toInt() throws on non-numeric text; only a null bean or
                // price becomes 0.
                buyPrice = avatarBean?.onePrice?.toInt() ?: 0
            }
            2 -> {
                buyDate = avatarBean?.twoEffectiveDay.toString()
                buyPrice = avatarBean?.twoPrice?.toInt() ?: 0
            }
            3 -> {
                buyDate = avatarBean?.threeEffectiveDay.toString()
                buyPrice = avatarBean?.threePrice?.toInt() ?: 0
            }
            else -> {
                buyDate = ""
                buyPrice = 0
            }
        }
        // An empty balance text, as before the ViewModel has delivered, skips the local check and
        // leaves the server to decide.
        if (tvDiamond.text.isNullOrEmpty() || tvDiamond.text.toString().toInt() >= buyPrice) {
            // The local val shadows the property; "avatar" maps to "AVATER" and every other type
            // maps to "EFFECT".
            val buyType = if (buyType == "avatar") "AVATER" else "EFFECT"

            // Disabled so repeated taps cannot send duplicate purchases; only onError turns it
            // back on.
            btnBuy.isEnabled = false
            Api.get().put(
                "/user/userDecorateBuy", mapOf(
                    "buyDay" to buyDate,
                    "decorateId" to avatarBean?.id,
                    "userId" to loginUser(),
                    "type" to buyType
                ).toRequestBody()
            ).defaultScheduler().subscribe(object : RespSubscriber<BuyDressBean>(this, null) {
                override fun onSuccess(result: BuyDressBean?, msg: String?) {
                    activity?.let { Toast.makeText(it.applicationContext, "购买成功", Toast.LENGTH_SHORT).show() }
                    if (result != null) {
                        // The this@ qualifier reaches the property, because the local buyType
                        // shadows it inside this method.
                        if (this@BuyDressUpDialog.buyType == "avatar") {
                            sendLocalBroadcast("com.gartemex.siyu.action.DRESS_AVATAR_BUY", bundleOf("id" to avatarBean?.id, "expireTime" to result.expireTime))
                        } else {
                            sendLocalBroadcast("com.gartemex.siyu.action.DRESS_ANIMATION_BUY", bundleOf("id" to avatarBean?.id, "expireTime" to result.expireTime))
                        }
                        dismiss()
                    }
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    btnBuy.isEnabled = true
                }
            })
        } else {
            activity?.let { Toast.makeText(it.applicationContext, "余额不足", Toast.LENGTH_SHORT).show() }
        }
    }

    // Stores the selection and moves the highlight background to the chosen option. A value other
    // than 1 to 3 is still stored but changes no background, and userDecorateBuy then buys with an
    // empty day count and price 0.
    private fun changeView(position: Int) {
        selectPosition = position
        when (position) {
            1 -> {
                lvFirstDay.setBackgroundResource(R.mipmap.icon_dress_choose_time)
                lvSecondDay.setBackgroundResource(R.drawable.shape_buy_dress_up_noselect_bg)
                lvThirdDay.setBackgroundResource(R.drawable.shape_buy_dress_up_noselect_bg)
            }
            2 -> {
                lvFirstDay.setBackgroundResource(R.drawable.shape_buy_dress_up_noselect_bg)
                lvSecondDay.setBackgroundResource(R.mipmap.icon_dress_choose_time)
                lvThirdDay.setBackgroundResource(R.drawable.shape_buy_dress_up_noselect_bg)
            }
            3 -> {
                lvFirstDay.setBackgroundResource(R.drawable.shape_buy_dress_up_noselect_bg)
                lvSecondDay.setBackgroundResource(R.drawable.shape_buy_dress_up_noselect_bg)
                lvThirdDay.setBackgroundResource(R.mipmap.icon_dress_choose_time)
            }
        }
    }

}
