/*
 * Dialog with an image that reports a back action to the caller and a background area that opens
 * the wallet screen. init attaches the FragmentManager and a background drawable. layoutRes
 * supplies the layout and layoutView returns null. viewHandler wires both views through the holder
 * passed in. Neither click dismisses the dialog in this code.
 */
package com.gartemex.siyu.dialog

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.BlackListDetailBean
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.mine.MyWalletActivity
import com.gartemex.siyu.util.startActivity

class FirstChoneZhiDialog : MyBaseLDialog<FirstChoneZhiDialog>() {


    companion object {

        fun init(fragmentManager: FragmentManager): FirstChoneZhiDialog {
            var dialog: FirstChoneZhiDialog = FirstChoneZhiDialog()
            dialog.setFragmentManager(fragmentManager)
            dialog.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_0_bg)
            return dialog;
        }

    }

    override fun onResume() {
        super.onResume()
    }


    override fun layoutRes(): Int = R.layout.dialog_first_cz

    override fun layoutView(): View? {
        return null;
    }

    /**
     * Read lazily on first access from the "data" argument. It is null when there are no arguments
     * or no such entry.
     */
    private val myData: BlackListDetailBean? by lazy { arguments?.getParcelable<BlackListDetailBean>("data") }
    override fun viewHandler(): MyViewHandlerListener = object : MyViewHandlerListener() {
        override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {

            holder.getView<ImageView>(R.id.imag).setOnClickListener {
                listener?.onClickBack(this@FirstChoneZhiDialog)

            }

            // Opens MyWalletActivity but leaves the dialog showing and never calls the listener.
            holder.getView<ConstraintLayout>(R.id.bg).setOnClickListener {
             startActivity<MyWalletActivity>()
            }


        }
    }

    /**
     * Only onClickBack is forwarded. When the listener is null, the image tap does nothing.
     */
    var listener: FirstChoneZhiDialogClickInterface? = null

    fun setOnclickLitener(listener: FirstChoneZhiDialogClickInterface): FirstChoneZhiDialog {
        this.listener = listener
        return this
    }


    interface FirstChoneZhiDialogClickInterface {


        fun onClickBack(dialog: MyBaseLDialog<*>)


    }


}
