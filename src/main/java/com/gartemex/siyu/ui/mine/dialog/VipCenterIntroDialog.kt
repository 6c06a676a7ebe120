/*
 * Shows one privilege from the "data" argument: its icon, its name and, when the bean carries a
 * level tag, that level's name and description.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText
import com.gartemex.siyu.dialog.dp
import com.gartemex.siyu.ui.mine.bean.PrivilegeBean

/**
 * One VIP / nobility privilege (argument "data"): its icon and name, and the level's description
 * once the levels are loaded.
 */
class VipCenterIntroDialog : CodeDialogFragment<String>() {

    override fun content(ctx: Context): View {
        val bean = arguments?.getSerializable("data") as? PrivilegeBean
        val icon = ImageView(ctx).apply {
            // iconUrl holds a drawable resource id, and 0 means no icon. In that case the image
            // stays empty but still takes its 48 dp minimum height.
            if (bean != null && bean.iconUrl != 0) setImageResource(bean.iconUrl)
            minimumHeight = ctx.dp(48)
        }
        // With no tag, the description text is null.
        val level = bean?.tag
        return ctx.dialogColumn(
            icon,
            ctx.dialogText(bean?.name, 16f, true),
            ctx.dialogText(level?.let { "${it.name}  ${it.describe}" }),
            ctx.dialogButton("我知道了") { dismissAllowingStateLoss() }
        )
    }
}
