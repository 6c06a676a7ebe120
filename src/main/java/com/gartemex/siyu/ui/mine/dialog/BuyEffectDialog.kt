/*
 * Shows a centred, fixed-size dialog that previews an ornament effect and its validity period,
 * then hands the purchase off to a payment dialog. The ornament arrives as a serializable
 * OrnamentBean under the "data" argument and is read lazily on first use in onViewCreated.
 * Submitting opens PayAvatarOrEffectDialog with type "EFFECT" and the same bean, then closes this
 * dialog.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.view.EnterEffectView

class BuyEffectDialog : BaseDialogFragment<String>() {

    /**
     * If the arguments or the "data" entry are missing, the cast to the non-null OrnamentBean
     * throws on first access.
     */
    private val mOrnamentBean: OrnamentBean by lazy {
        arguments?.getSerializable("data") as OrnamentBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width and height are set in dp and scaled by screen density; for example, at density
        // 3.0 this gives 900 by 822 px. This runs in onActivityCreated, where the dialog window
        // already exists.
        dialog?.window?.setLayout((300 * context!!.resources.displayMetrics.density).toInt(), (274 * context!!.resources.displayMetrics.density).toInt())
        dialog?.window?.setGravity(Gravity.CENTER)
        // Taps outside the dialog do not close it, so only tvClose or a purchase dismisses it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_buy_effect_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            buy()
        }

        getLoginUserInfo()
        view.findViewById<EnterEffectView>(R.id.effectView).update(mOrnamentBean)

        view.findViewById<TextView>(R.id.tvName).text = mOrnamentBean.name
        view.findViewById<TextView>(R.id.tvDay).text = "有效期${mOrnamentBean.effectiveDay}天"
    }

    private fun buy() {
        val dialog = PayAvatarOrEffectDialog()
        dialog.arguments = bundleOf("type" to "EFFECT", "data" to mOrnamentBean)
        // The payment dialog is shown on the activity's fragment manager, so dismissing this
        // dialog on the next line does not take it down too.
        dialog.show(activity!!.supportFragmentManager, "pay")
        dismissAllowingStateLoss()
    }

}
