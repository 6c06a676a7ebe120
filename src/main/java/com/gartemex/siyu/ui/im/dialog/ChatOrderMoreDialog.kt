package com.gartemex.siyu.ui.im.dialog

import android.content.Context
import android.view.View
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn

/**
 * More actions on the order shown in a chat: 1 = cancel the order.
 */
class ChatOrderMoreDialog : CodeDialogFragment<String>(bottom = true) {
    override fun content(ctx: Context): View = ctx.dialogColumn(
        ctx.dialogButton("取消订单") { answer(1, "") },
        ctx.dialogButton("取消") { dismissAllowingStateLoss() }
    )
}
