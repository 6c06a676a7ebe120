/*
 * Shows a recharge confirmation that names the payment method passed to the constructor (Alipay by
 * default); confirming answers 1.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.view.View
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText
import com.gartemex.siyu.net.PayType

/**
 * Told after a recharge went through, naming how it was paid.
 */
class PaySuccessDialog(private val payType: PayType = PayType.ALIBABA) : CodeDialogFragment<String>() {

    override fun content(ctx: Context): View {
        // This when is an expression covering the three PayType values, so a new value will not
        // compile here until it gets a label.
        val way = when (payType) {
            PayType.ALIBABA -> "支付宝"
            PayType.WX -> "微信"
            PayType.COIN -> "余额"
        }
        return ctx.dialogColumn(
            ctx.dialogText("充值成功", 16f, true),
            ctx.dialogText("已通过${way}支付完成"),
            ctx.dialogButton("确定") { answer(1, "") }
        )
    }
}
