package com.gartemex.siyu.dialog

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.main.fragment.MyDjFragment
import com.gartemex.siyu.ui.main.fragment.MyGmFragment
import com.gartemex.siyu.ui.main.fragment.MyHjFragment

//我的抽奖记录弹框：抽奖 / 兑换 / 购买 三个记录页。
class LotteryCjDialog : MyBaseLDialog<LotteryCjDialog>() {

    companion object {
        fun init(fragmentManager: FragmentManager): LotteryCjDialog =
            LotteryCjDialog().apply {
                setFragmentManager(fragmentManager)
                setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
            }
    }

    var listener: LotteryCjDialogClickInterface? = null

    override fun layoutRes(): Int = 0

    override fun layoutView(): View {
        val ctx = requireContext()
        val back = ImageView(ctx).apply {
            setImageResource(R.mipmap.ic_back)
            setPadding(ctx.dp(12), ctx.dp(12), ctx.dp(12), ctx.dp(12))
            setOnClickListener { listener?.onClickBack(this@LotteryCjDialog) }
        }
        val pages = ctx.tabPager(childFragmentManager, listOf("抽奖记录", "兑换记录", "购买记录"),
            listOf(MyHjFragment.newInstance(), MyDjFragment.newInstance(), MyGmFragment.newInstance()))
        pages.addView(back, 0, LinearLayout.LayoutParams(-2, -2))
        // a full-width sheet, so the three tabs keep their words in a window that wraps its content
        pages.minimumWidth = ctx.resources.displayMetrics.widthPixels
        return pages
    }

    override fun viewHandler(): MyViewHandlerListener = object : MyViewHandlerListener() {
        override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {}
    }

    fun setOnclickLitener(listener: LotteryCjDialogClickInterface): LotteryCjDialog {
        this.listener = listener
        return this
    }

    interface LotteryCjDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)
    }
}
