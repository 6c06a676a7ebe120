/*
 * Shows the lottery rules layout in a dialog whose only interaction is a back button. init creates
 * the dialog with its fragment manager and background, and setOnclickLitener stores the callback.
 * convertView in viewHandler hooks the back image to that callback and passes along the dialog it
 * receives.
 */
package com.gartemex.siyu.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder

class LotteryRuleDialog : MyBaseLDialog<LotteryRuleDialog>() {
    companion object {
        fun init(fragmentManager: FragmentManager): LotteryRuleDialog {
            return LotteryRuleDialog().let {
                it.setFragmentManager(fragmentManager)
                it.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
                it
            }
        }
    }

    var listener: LotteryRuleDialogClickInterface? = null

    override fun layoutRes(): Int {
        return R.layout.dialog_lottery_rule
    }

    override fun layoutView(): View? {
        return null
    }

    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {

                holder.getView<AppCompatImageView>(R.id.back).setOnClickListener {
                    // The listener is read at click time, so one set after binding still applies,
                    // and a null listener makes the click do nothing.
                    listener?.onClickBack(dialog)
                }
            }
        }
    }

    /**
     * Returns this so the call can be chained after init.
     */
    fun setOnclickLitener(listener: LotteryRuleDialogClickInterface): LotteryRuleDialog {
        this.listener = listener
        return this
    }

    interface LotteryRuleDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)
    }

}
