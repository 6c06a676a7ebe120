/*
 * A dialog that shows an available amount, a frozen amount and a freeze reason, labelled as income
 * for type 1 or as 心动值 for type 2, and forwards confirm taps to a caller-set listener. init stores
 * the Djdata and the type in the arguments, and myWellet and mType read them back lazily when
 * convertView binds the views. Both branches fill the same three value views from the same fields;
 * only the two label texts differ.
 */
package com.gartemex.siyu.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.main.bean.Djdata

class FreezeDialog : MyBaseLDialog<FreezeDialog>() {
    companion object {
        /**
         * 冻结详情弹窗
         * @mDjdata    数据
         * @type      1 收入 2 心动值
         */
        fun init(fragmentManager: FragmentManager, type: Int? = 0, mDjdata: Djdata? = null): FreezeDialog {
            // Both mDjdata and type are always stored, so the type holds even when mDjdata is
            // null.
            val walletDetailDialog = FreezeDialog()
            run {
                val bundle = bundleOf(
                    "mDjdata" to mDjdata,
                    "type" to type
                )
                walletDetailDialog.arguments = bundle
            }
            walletDetailDialog.setFragmentManager(fragmentManager)
                .setBackgroundDrawableRes(com.gartemex.siyu.R.drawable.all_shape_dj_write_30_bg)
            return walletDetailDialog
        }
    }

    internal val myWellet by lazy {
        arguments?.getParcelable<Djdata>("mDjdata")
    }

    private val mType by lazy {
        // getInt yields 0 when the key is missing or holds null, and the elvis covers absent
        // arguments, so calling init with the default type 0 or with type = null both end at 0.
        arguments?.getInt("type") ?: 0
    }

    override fun viewHandler() = object : MyViewHandlerListener() {
        override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
            val confirmTv = holder.getView<AppCompatTextView>(R.id.confirm)
            confirmTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onClickBt(dialog)
                }
            })
            // With no else branch, any type other than 1 or 2, including the default 0, leaves
            // every label and value as the layout defines it, and only the confirm listener is
            // wired.
            when (mType) {
                // 1 收入
                1 -> {
                    val tv = holder.getView<AppCompatTextView>(R.id.available_text)
                    tv.text = "可用收入"

                    val tv1 = holder.getView<AppCompatTextView>(R.id.unavailable_text)
                    tv1.text = "冻结收入"

                    // If no Djdata was passed, the three value views keep their layout text.
                    // Otherwise a null field falls back: a null freezeAmount shows "0" and a null
                    // reason shows an empty string.
                    myWellet?.apply {
                        val tv2 = holder.getView<AppCompatTextView>(R.id.available_total)
                        tv2.text = accountAmount?: "0"

                        val tv3 = holder.getView<AppCompatTextView>(R.id.unavailable_total)
                        tv3.text = freezeAmount?: "0"

                        val tv4 = holder.getView<AppCompatTextView>(R.id.reason_for_freezing_content)
                        tv4.text = reason?: ""
                    }

                }
                // 2 心动值
                2 -> {
                    val tv = holder.getView<AppCompatTextView>(R.id.available_text)
                    tv.text = "可用心动值"

                    val tv1 = holder.getView<AppCompatTextView>(R.id.unavailable_text)
                    tv1.text = "冻结心动值"

                    myWellet?.apply {
                        val tv2 = holder.getView<AppCompatTextView>(R.id.available_total)
                        tv2.text = accountAmount?: "0"

                        val tv3 = holder.getView<AppCompatTextView>(R.id.unavailable_total)
                        tv3.text = freezeAmount?: "0"

                        val tv4 = holder.getView<AppCompatTextView>(R.id.reason_for_freezing_content)
                        tv4.text = reason?: ""
                    }

                }
            }
        }
    }

    /**
     * The listener is read at tap time, so it can be set after init as long as that happens before
     * the tap. With none set, a tap does nothing in this class.
     */
    var listener: FreezeDialogClickInterface? = null

    fun setOnclickLitener(listener: FreezeDialogClickInterface): FreezeDialog {
        this.listener = listener
        return this
    }

    interface FreezeDialogClickInterface {
        fun onClickBt(dialog: MyBaseLDialog<*>)
    }

    override fun layoutRes(): Int {
        return com.gartemex.siyu.R.layout.dialog_freeze
    }

    override fun layoutView(): View? {
        return null
    }
}
