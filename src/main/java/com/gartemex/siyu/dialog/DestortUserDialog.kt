/*
 * Two-button confirmation dialog that leaves every decision to its caller. The confirm and cancel
 * buttons only pass this dialog to a listener registered through setOnclickLitener, and they never
 * dismiss it themselves. The companion init attaches the FragmentManager and background before
 * showing. layoutRes names the layout, layoutView returns null, and viewHandler wires the buttons.
 */
package com.gartemex.siyu.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder

//注销提示
class DestortUserDialog : MyBaseLDialog<DestortUserDialog>() {


    companion object {

        fun init(fragmentManager: FragmentManager): DestortUserDialog {
            var dialog: DestortUserDialog = DestortUserDialog()
            dialog.setFragmentManager(fragmentManager)
            dialog.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_bg)
            return dialog;
        }

    }

    override fun onResume() {
        super.onResume()
    }


    override fun layoutRes(): Int = R.layout.dialog_destory_user

    override fun layoutView(): View? {
        return null;
    }

    override fun viewHandler(): MyViewHandlerListener = object : MyViewHandlerListener() {
        override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {

            // Buttons are looked up through requireView(), so this works only once the fragment's
            // view exists. With no listener set, a tap does nothing.
            requireView().findViewById<AppCompatButton>(R.id.bt_confirm).setOnClickListener {
                listener?.onClickConfire(this@DestortUserDialog)

            }

            requireView().findViewById<AppCompatButton>(R.id.bt_cancle).setOnClickListener {
                listener?.onClickCancle(this@DestortUserDialog)

            }


        }
    }

    var listener: DestortUserDialogClickInterface? = null

    fun setOnclickLitener(listener: DestortUserDialogClickInterface): DestortUserDialog {
        this.listener = listener
        return this
    }


    interface DestortUserDialogClickInterface {


        fun onClickConfire(dialog: MyBaseLDialog<*>)


        fun onClickCancle(dialog: MyBaseLDialog<*>)


    }


}
