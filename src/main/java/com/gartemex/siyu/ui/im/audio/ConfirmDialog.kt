/*
 * Builds a confirm dialog in code: the message, with a bold title above it when one is given, over
 * two equal-width buttons, in a window four fifths of the screen wide.
 */
package com.gartemex.siyu.ui.im.audio

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText

/**
 * Plain confirm dialog of the room screens: message (and optional title), cancel / confirm;
 * confirm runs onConfirm.
 */
internal class ConfirmDialog(context: Context?, private val msg: String, private val title: String?, private val onConfirm: () -> Unit) :
    Dialog(requireNotNull(context)) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView below, since window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val ctx = context
        val buttons = LinearLayout(ctx).apply {
            // Width 0 with weight 1 in both buttons splits the row evenly.
            addView(ctx.dialogButton("取消") { dismiss() }, LinearLayout.LayoutParams(0, -2, 1f))
            // The dialog closes before onConfirm runs.
            addView(ctx.dialogButton("确定") { dismiss(); onConfirm() }, LinearLayout.LayoutParams(0, -2, 1f))
        }
        // An empty title is dropped just like a null one.
        val column = if (title.isNullOrEmpty()) ctx.dialogColumn(ctx.dialogText(msg), buttons)
        else ctx.dialogColumn(ctx.dialogText(title, 16f, true), ctx.dialogText(msg), buttons)
        setContentView(column)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // On a 1080-pixel-wide screen this gives 864 pixels; -2 keeps the height wrapping the
        // content.
        window?.setLayout((ctx.resources.displayMetrics.widthPixels * 0.8).toInt(), -2)
    }
}
