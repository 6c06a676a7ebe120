/*
 * Shows a purchase prompt for an avatar frame described by the OrnamentBean passed in arguments,
 * then hands the purchase to a payment dialog. The bean is read lazily from arguments and fills
 * the views once they are created. Confirming opens PayAvatarOrEffectDialog and closes this one.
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
import com.gartemex.siyu.view.AvatarView

class BuyAvatarFrameDialog : BaseDialogFragment<String>() {

    /**
     * Resolved on first access in onViewCreated, so callers must put an OrnamentBean under key
     * "data" before showing the dialog.
     */
    private val mOrnamentBean by lazy { arguments?.getSerializable("data") as OrnamentBean }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            R.style.FadeDialog
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Converts 300x274 dp to pixels; at density 2.0 the window is 600x548 px. It runs here
        // because the dialog window exists by this point.
        dialog?.window?.setLayout(
            (300 * context!!.resources.displayMetrics.density).toInt(),
            (274 * context!!.resources.displayMetrics.density).toInt()
        )
        dialog?.window?.setGravity(Gravity.CENTER)
        // Outside taps are ignored, so only tvClose or tvSubmit dismiss the dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_buy_avatar_frame, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            buy()
        }

        val loginUserInfo = getLoginUserInfo()
        requireView().findViewById<AvatarView>(R.id.avatar).setImageURI(mOrnamentBean.resourcesUrl, loginUserInfo?.avatar)
        requireView().findViewById<TextView>(R.id.tvName).text = mOrnamentBean.name
        // The validity label shows effectiveDay as the number of days.
        requireView().findViewById<TextView>(R.id.tvDay).text = "有效期${mOrnamentBean.effectiveDay}天"
    }

    private fun buy() {
        // Passes the same bean with type "AVATER" to the payment dialog, then dismisses this one
        // so only the payment dialog stays on screen.
        PayAvatarOrEffectDialog().apply {
            arguments = bundleOf(Pair("type", "AVATER"), Pair("data", mOrnamentBean))
        }.show(activity!!.supportFragmentManager, "pay")
        dismissAllowingStateLoss()
    }

}
