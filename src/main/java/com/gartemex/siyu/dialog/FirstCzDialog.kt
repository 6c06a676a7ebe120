/*
 * A dialog that plays an animated PNG read from the app's assets, shows an image loaded from an
 * optional URL, and hands taps on its confirm button to a caller-supplied listener. The companion
 * init builds the instance, stores the URL in its arguments, and sets the fragment manager and a
 * transparent background. setOnclickLitener then attaches the listener. convertView wires the
 * views and reads the URL through myData. The listener is looked up only when the button is
 * tapped, so it may be set at any time before that.
 */
package com.gartemex.siyu.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.mine.view_model.WalletInfoViewModel
import com.facebook.drawee.view.SimpleDraweeView
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader

class FirstCzDialog : MyBaseLDialog<FirstCzDialog>() {
    companion object {
        /**
         * 初始化方法
         *
         */
        fun init(fragmentManager: FragmentManager,  url: String? = null): FirstCzDialog {
            val detailsCommentDialog = FirstCzDialog()
            // The "data" argument is written only for a non-null URL, so without one the arguments
            // stay unset and myData reads null.
            url?.run {
                val bundle = bundleOf(
                    "data" to url
                )
                detailsCommentDialog.arguments = bundle
            }
            detailsCommentDialog.setFragmentManager(fragmentManager)
                .setBackgroundDrawableRes(R.color.all_transparent)
            return detailsCommentDialog
        }
    }

    private val mViewModel by lazy { ViewModelProvider(activity!!).get(WalletInfoViewModel::class.java) }

    internal val myData by lazy {
        arguments?.getString("data")
    }

    private val assetLoader by lazy {
        // The loader reads the asset named apng.png through the dialog's context and is created at
        // most once per dialog instance.
        AssetStreamLoader(context, "apng.png")
    }

    override fun viewHandler() = object : MyViewHandlerListener() {
        override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
            //使用apng
            val drawable = APNGDrawable(assetLoader)
            val imageView: ImageView = holder.getView(R.id.imag_apng)
            imageView.setImageDrawable(drawable)
            val simpleDraweeView: SimpleDraweeView = holder.getView(com.netease.nim.avchatkit.R.id.imageView)
            simpleDraweeView.setImageURI(myData)
            val confirmTv = holder.getView<TextView>(R.id.confirm)
            confirmTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The labeled this is needed because inside the anonymous listener a bare this
                    // would be the OnClickListener, not the dialog.
                    listener?.onClickBt(this@FirstCzDialog)
                }
            })
        }
    }

    var listener: FirstCzDialogClickInterface? = null

    fun setOnclickLitener(listener: FirstCzDialogClickInterface): FirstCzDialog {
        this.listener = listener
        // Returns the dialog itself so this setter can be chained after init.
        return this
    }


    interface FirstCzDialogClickInterface {
        fun onClickBt(dialog: MyBaseLDialog<*>)
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_first_cz_box
    }

    override fun layoutView(): View? {
        return null
    }

    override fun onResume() {
        super.onResume()
    }
}
