/*
 * Shows a bottom-style dialog with the details of a block-list entry: display id, block duration
 * in days and reason. It is built through the init factory, which stores the bean in the
 * arguments. The base class's view handler then fills the layout from that bean. Taps on the image
 * are forwarded to an optional listener set through a chained setter.
 */
package com.gartemex.siyu.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.BlackListDetailBean
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel

class BlackBOxDialog : MyBaseLDialog<BlackBOxDialog>() {
    override fun onResume() {
        super.onResume()
    }
private val mViewModel: WalletInfoViewModel by lazy { ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java) }
    companion object {
        /**
         * Arguments are only set when a bean is given, so without one myData is null and every
         * field falls back to blank or "--".
         */
        fun init(fragmentManager: FragmentManager, mBlackListDetailBean: BlackListDetailBean? = null): BlackBOxDialog {
            val dialog = BlackBOxDialog()
            mBlackListDetailBean?.let { data ->
                dialog.arguments = bundleOf(
                    "data" to data
                )
            }

            // The fragment manager and background are configured through chained calls before the
            // dialog is returned.
            dialog.setFragmentManager(fragmentManager)
                    .setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_0_bg)
            return dialog
        }
    }
    internal val myData: BlackListDetailBean? by lazy { arguments?.getParcelable("data") }

    override fun layoutRes(): Int {
        return R.layout.dialog_black_box
    }

    override fun layoutView(): View? {
        return null
    }

    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            /**
             * Fills the views from myData; for a day value of 7 the duration text is "7天", and
             * with no data it is "--天".
             */
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                (holder.getView(R.id.blockid_content) as TextView).text = myData?.displayId ?: ""
                (holder.getView(R.id.block_time_content) as TextView).text = String.format("%s天", myData?.day ?: "--")
                (holder.getView(R.id.reason_for_content) as TextView).text = myData?.reason ?: ""
                (holder.getView(R.id.imag) as ImageView).setOnClickListener { v ->
                    listener?.onClickBack(this@BlackBOxDialog)
                }
            }
        }
    }

    var listener: BlackBOxDialogClickInterface? = null
    /**
     * Returns this so the setter can be chained after init.
     */
    fun setOnclickLitener(listener: BlackBOxDialogClickInterface): BlackBOxDialog {
        this.listener = listener
        return this
    }

    /**
     * Of the three callbacks, only onClickBack is invoked by this dialog's shown code.
     */
    interface BlackBOxDialogClickInterface {
        fun onClickXc(dialog: MyBaseLDialog<*>, isCheck: Boolean)
        fun onClickBack(dialog: MyBaseLDialog<*>)
        fun onClickBt(dialog: MyBaseLDialog<*>)
    }
}
