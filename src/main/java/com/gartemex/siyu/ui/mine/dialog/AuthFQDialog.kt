package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.view.View
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText

/**
 * Questions about the identity check, opened from the title bar of the identity screen.
 */
class AuthFQDialog : CodeDialogFragment<String>() {
    override fun content(ctx: Context): View = ctx.dialogColumn(
        ctx.dialogText("常见问题", 16f, true),
        ctx.dialogText("为什么要实名认证？\n实名认证用于确认本人身份，提现时需要。"),
        ctx.dialogText("证件照片有什么要求？\n请上传本人身份证正反面，照片清晰完整。"),
        ctx.dialogButton("我知道了") { dismissAllowingStateLoss() }
    )
}
