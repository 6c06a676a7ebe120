/*
 * Bottom-anchored dialog that charges the price passed in its arguments against the user's coin
 * balance. The balance comes from the wallet view model's observed result and is cached in
 * mBalance, which the pay button checks before it calls payOrder. Separate buttons cancel, open
 * recharging or pay. The listener hears 0 for a cancel and 1 for a paid order, and the dialog then
 * dismisses itself.
 */
package com.gartemex.siyu.ui.main.dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.RechargeActivity
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.sendOrderIMMessage
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import splitties.init.appCtx
import splitties.toast.createToast

class PayPlayOrderDialog : BaseDialogFragment<String>() {

    /**
     * Order id sent as orderId in the payment request and passed to the IM message helper; it is
     * an empty string when no arguments were set.
     */
    private val id by lazy {
        arguments?.getString("id") ?: ""
    }
    /**
     * Price in coins; with no arguments it is 0.0, so any balance of at least 0.0 passes the pay
     * check.
     */
    private val money by lazy {
        arguments?.getDouble("money") ?: 0.0
    }
    private val nick by lazy {
        arguments?.getString("nick", "")
    }
    private val imCode by lazy {
        arguments?.getString("imCode", "")
    }
    /**
     * Only type 0 makes the cancel button send an IM order message; any other value just notifies
     * the listener and dismisses.
     */
    private val type by lazy {
        arguments?.getInt("type", 0) ?: 0
    }

    private val mWalletVM: WalletInfoViewModel by lazy {
        ViewModelProvider(this).get(WalletInfoViewModel::class.java)
    }

    /**
     * Stays 0.0 until a wallet result arrives, so until then any positive price is refused with
     * the recharge toast.
     */
    private var mBalance: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog) // dialog的样式
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            // Fixed height of 185 dp converted to pixels, e.g. density 3.0 gives 555 px; it falls
            // back to 0 when there is no context.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, context?.run {
                (185 * resources.displayMetrics.density).toInt()
            } ?: 0)
        }
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
        }
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_pay_play_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvPay: TextView = requireView().findViewById(R.id.tvPay)
        tvPay.text = "支付 ${money.format()}币"
        mWalletVM.mResult.observe(viewLifecycleOwner, Observer<WalletInfoBean> {
            if (it != null) {

                // A missing or unparsable currency string counts as a zero balance.
                mBalance = it.currency?.toDoubleOrNull() ?: 0.0
                val tvBalance: TextView = requireView().findViewById(R.id.tvBalance)
                tvBalance.text = "思遇币(${mBalance.format()}币)"
            }
        })
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            if (type == 0) {
                // Sends status 0 for the order before the cancel is reported to the listener.
                sendOrderIMMessage(imCode ?: "", id, 0, imCode ?: "", nick!!)
            }
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tvCharge).setOnClickListener {
            val intent = Intent(context, RechargeActivity::class.java)
            fillIntentArguments(intent, arrayOf())
            // Request code 1 is matched in onActivityResult to refresh the balance after
            // recharging.
            startActivityForResult(intent, 1)
        }

        requireView().findViewById<TextView>(R.id.tvPay).setOnClickListener {
            // For example, a balance of 50.0 against a price of 80.0 shows the toast and sends no
            // request.
            if (mBalance < money) {
                createToast(context ?: appCtx, "思遇币不足,请先充值", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            payOrder()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads regardless of resultCode, so a cancelled recharge also refetches the wallet.
        if (requestCode == 1) {
            mWalletVM.loadData()
        }
    }

    /**
     * PUTs userId, orderId and payMoney to play/order after showing the progress indicator; only
     * the success callback sends the status 1 IM message, notifies the listener with 1 and
     * dismisses.
     */
    private fun payOrder() {
        showPD()
        defaultScheduler(
            Api.get().put(
                "play/order",
                mapOf("userId" to loginUser(this), "orderId" to id, "payMoney" to money).toRequestBody()
            )
        ).subscribe(object : RespSubscriber<JsonElement>(this, null) {
            override fun onSuccess(o: JsonElement, msg: String?) {
                // The IM message is skipped when no nick was supplied, but the listener still
                // hears about the payment.
                if (!nick.isNullOrEmpty()) {
                    sendOrderIMMessage(imCode ?: "", id, 1, imCode ?: "", nick!!)
                }
                dialogListener?.onClick(1, "")
                dismissAllowingStateLoss()
            }

            override fun showToast(): Boolean = true
        })
    }
}
