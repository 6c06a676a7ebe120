package com.gartemex.siyu.ui.main.dialog

import android.content.Context
import android.view.View
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText

/**
 * Told on the main screen after a dynamic was published (arguments: the publish screen's result
 * extras, unused).
 */
class DynamicPublishedDialog : CodeDialogFragment<String>() {
    override fun content(ctx: Context): View = ctx.dialogColumn(
        ctx.dialogText("发布成功", 16f, true),
        ctx.dialogText("动态审核通过后将展示给大家"),
        ctx.dialogButton("我知道了") { dismissAllowingStateLoss() }
    )
}
