/*
 * Builds a bottom sheet of up to three buttons from two arguments set by Builder: the item label
 * and whether delete is offered. Tapping the item answers 0 and delete answers 1, both carrying
 * the label, while cancel only dismisses.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn

/**
 * Bottom action sheet for a profile item: the item's action (position 0), an optional delete
 * (position 1) and cancel. Built with [Builder].
 */
class ItemActionDialog : CodeDialogFragment<String?>(bottom = true) {

    class Builder {
        private var itemText = ""
        private var showDel = true
        private var listener: BaseDialogFragment.OnDialogListener<String?>? = null

        fun setItemText(text: String) = apply { itemText = text }
        fun showDel(show: Boolean) = apply { showDel = show }
        fun setDialogListener(l: BaseDialogFragment.OnDialogListener<String?>) = apply { listener = l }

        /**
         * build also shows the dialog under the tag "itemAction", so callers get back a dialog
         * already on screen. The listener is attached before show.
         */
        fun build(fm: FragmentManager): ItemActionDialog = ItemActionDialog().apply {
            arguments = bundleOf("item" to itemText, "del" to showDel)
            dialogListener = listener
            show(fm, "itemAction")
        }
    }

    override fun content(ctx: Context): View {
        val item = arguments?.getString("item")
        val rows = arrayListOf<View>(ctx.dialogButton(item ?: "") { answer(0, item) })
        // Only an explicit false hides delete; a missing "del" argument counts as true.
        if (arguments?.getBoolean("del", true) != false) rows.add(ctx.dialogButton("删除") { answer(1, item) })
        rows.add(ctx.dialogButton("取消") { dismissAllowingStateLoss() })
        return ctx.dialogColumn(*rows.toTypedArray())
    }
}
