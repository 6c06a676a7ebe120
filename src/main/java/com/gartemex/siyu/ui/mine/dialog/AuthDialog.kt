package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.view.View
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText

/**
 * Asks for real-name authentication before a skill can be applied for: 1 = go and authenticate.
 */
class AuthDialog : CodeDialogFragment<String>() {
    override fun content(ctx: Context): View = ctx.dialogColumn(
        ctx.dialogText("实名认证", 16f, true),
        ctx.dialogText("申请大神需先完成实名认证"),
        ctx.dialogButton("去认证") { answer(1, "") },
        ctx.dialogButton("取消") { answer(0, "") }
    )
}
