package com.gartemex.siyu.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

/**
 * Customer-service contacts (arguments "phone", "wx", "qq"): the phone row dials, the WeChat and QQ
 * rows copy the id.
 */
class ContactDialog : CodeDialogFragment<String>() {

    override fun content(ctx: Context): View {
        val phone = arguments?.getString("phone")
        val wx = arguments?.getString("wx")
        val qq = arguments?.getString("qq")
        val rows = arrayListOf<View>(ctx.dialogText("联系客服", 16f, true))
        if (!phone.isNullOrEmpty()) rows.add(ctx.dialogButton("电话：$phone") {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        })
        if (!wx.isNullOrEmpty()) rows.add(ctx.dialogButton("微信：$wx") { copy(ctx, wx) })
        if (!qq.isNullOrEmpty()) rows.add(ctx.dialogButton("QQ：$qq") { copy(ctx, qq) })
        rows.add(ctx.dialogButton("关闭") { dismissAllowingStateLoss() })
        return ctx.dialogColumn(*rows.toTypedArray())
    }

    private fun copy(ctx: Context, text: String) {
        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("contact", text))
        Toast.makeText(ctx, "已复制", Toast.LENGTH_SHORT).show()
    }
}
