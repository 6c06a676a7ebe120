/*
 * Shows a one-button notice after an exchange; confirming answers 1 with an empty string, and this
 * dialog gives no other answer.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.view.View
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText

/**
 * Told after coins were exchanged for diamonds.
 */
class ExchangeSuccessDialog : CodeDialogFragment<String>() {
    override fun content(ctx: Context): View = ctx.dialogColumn(
        ctx.dialogText("兑换成功", 16f, true),
        ctx.dialogButton("确定") { answer(1, "") }
    )
}
