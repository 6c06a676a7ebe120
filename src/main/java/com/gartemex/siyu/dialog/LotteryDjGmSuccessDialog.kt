/*
 * Shows a dialog reporting the result of a lottery redemption, built through `init`, which stores
 * a `CjdGSuccesBean` in the fragment arguments before the dialog is shown. When the view is bound,
 * the bean's `type` picks the title and its nested `bean.showImg` is loaded into the centre image.
 * The back button forwards the click to an optional listener set with `setOnclickLitener`, while
 * the `go_room` button just dismisses. On an activity result with request code 1 or 2, the wallet
 * view model reloads its data.
 */
package com.gartemex.siyu.dialog

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import com.gartemex.siyu.ui.main.bean.CjdGSuccesBean
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.facebook.drawee.view.SimpleDraweeView

class LotteryDjGmSuccessDialog : MyBaseLDialog<LotteryDjGmSuccessDialog>() {

    override fun layoutRes(): Int = R.layout.dialog_lottery_use

    override fun layoutView(): View? = null

    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                // The bean is null unless the dialog was built through `init`; then `type` is null
                // and no title is set.
                val bean = arguments?.getParcelable<CjdGSuccesBean>("CjdGSuccesBean")
                val title =  holder.getView(R.id.title)  as AppCompatTextView
                val go_room =  holder.getView(R.id.go_room)  as AppCompatTextView
                val imag_center =  holder.getView(R.id.imag_center)  as SimpleDraweeView
                val back =  holder.getView(R.id.back)  as AppCompatImageView
                back.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // With no listener registered, tapping back does nothing and the dialog
                        // stays open.
                        listener?.onClickBack(dialog)
                    }
                })
                // Dismisses directly, without going through the listener.
                go_room?.setOnClickListener {
                    dialog?.let { it.dismiss() }
                }
                val type=bean?.type
                val beanData=bean?.bean
                // 1 = exchanged, 2 = purchased
                when (type) {
                    1 -> {
                        title.text="兑换成功"
                    }
                    2 -> {
                        title.text="购买成功"
                    }
                }
                imag_center.setImageURI(beanData?.showImg)
            }
        }
    }
    /**
     * The view model is scoped to the host activity, so it is shared with other users of that
     * activity; `activity!!` throws if it is first accessed while the fragment is detached.
     */
    private val mViewModel: WalletInfoViewModel by lazy {
        ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java)
    }

    private val giftViewModel: RoomGiftViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        ).get(RoomGiftViewModel::class.java)
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 || requestCode == 2) {
            mViewModel.loadData()
        }
    }

    companion object {
        fun init(
            fragmentManager: FragmentManager,
            mCjdGSuccesBean:CjdGSuccesBean
        ): LotteryDjGmSuccessDialog {
            val lotteryDialog = LotteryDjGmSuccessDialog()
            // This key must match the one read in `convertView`, or the bean comes back null.
            val args = bundleOf("CjdGSuccesBean" to mCjdGSuccesBean)
            lotteryDialog.arguments = args
            lotteryDialog.setFragmentManager(fragmentManager)
            lotteryDialog
                .setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            return lotteryDialog

        }
    }

    /**
     * Public, so it can also be set directly instead of through `setOnclickLitener`.
     */
    var listener: LotteryDjGmSuccessDialogClickInterface? = null

    /**
     * Returns the dialog so the call can be chained after `init`.
     */
    fun setOnclickLitener(listener: LotteryDjGmSuccessDialogClickInterface): LotteryDjGmSuccessDialog {
        this.listener = listener
        return this
    }

    interface LotteryDjGmSuccessDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)

    }
}
