/*
 * Shows a bottom dialog with the avatar, nickname and ordered skill of a god who took a quick
 * order. The user and the order are both read from the arguments with safe casts, so a missing
 * argument leaves that part blank instead of failing. "选TA下单" passes 1 and the user to answer;
 * "取消" only dismisses.
 */
package com.gartemex.siyu.ui.main.dialog

import android.content.Context
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText
import com.gartemex.siyu.dialog.dp
import com.gartemex.siyu.ui.main.bean.QuickOrderInfo

/**
 * A god who answered a quick order (arguments "user" = UserBean, "data" = QuickOrderInfo): 1 with
 * the god places the order with them.
 */
class QuickOrderGodPageDialog : CodeDialogFragment<Any?>(bottom = true) {

    override fun content(ctx: Context): View {
        val user = arguments?.getSerializable("user") as? UserBean
        val order = arguments?.getSerializable("data") as? QuickOrderInfo
        val avatar = SimpleDraweeView(ctx).apply {
            // A null user gives a null URI here, and the nickname text below is also null.
            setImageURI(user?.avatar)
            // The minimum height keeps the avatar at least 64 dp tall.
            minimumHeight = ctx.dp(64)
        }
        // The order line reads, for example, "王者 × 2局"; when number is null it shows 0.
        return ctx.dialogColumn(
            avatar,
            ctx.dialogText(user?.nickName, 16f, true),
            ctx.dialogText(order?.let { "${it.skillName} × ${it.number ?: 0}${it.chargingType.value}" }),
            ctx.dialogButton("选TA下单") { answer(1, user) },
            ctx.dialogButton("取消") { dismissAllowingStateLoss() }
        )
    }
}
