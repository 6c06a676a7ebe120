/*
 * Shows a fixed layout with a back icon and a text action, and forwards each tap to a listener.
 * The init factory sets the fragment manager and background. convertView wires the two views,
 * passing this dialog to the listener so the caller decides whether to dismiss it.
 */
package com.gartemex.siyu.dialog

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser

class YongDialog : MyBaseLDialog<YongDialog>() {

    var mSVGAImageView: SVGAImageView? = null
    var mImageView: ImageView? = null
    var parser: SVGAParser? = null

    companion object {
        fun init(fragmentManager: FragmentManager): YongDialog {
            val howDialog = YongDialog()
            howDialog.setFragmentManager(fragmentManager)
            howDialog.setBackgroundDrawableRes(R.drawable.all_shape_dialog_write_bg)
            return howDialog
        }
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_yong
    }

    override fun layoutView(): View? = null

    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
                // Views come from the holder; without a listener the tap does nothing and the
                // dialog stays open.
                holder.getView<AppCompatImageView>(R.id.img_back).setOnClickListener {
                    listener?.onClickBack(dialog)
                }

                holder.getView<AppCompatTextView>(R.id.tiaozhuan).setOnClickListener {
                    listener?.onClickSetting(dialog)
                }
            }
        }
    }

    var listener: YongDialogClickInterface? = null

    /**
     * Returns this so it can be chained after init.
     */
    fun setOnclickLitener(listener: YongDialogClickInterface): YongDialog {
        this.listener = listener
        return this
    }

    interface YongDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)
        fun onClickSetting(dialog: MyBaseLDialog<*>)
    }
}
