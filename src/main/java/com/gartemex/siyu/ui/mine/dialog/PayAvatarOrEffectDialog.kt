/*
 * Shows the ornament's name, price and validity from the "data" argument and, on confirm, buys it
 * with a PUT to /user/userDecorateBuy. A progress dialog runs while the request is out; success
 * shows a toast and answers 1 with the ornament's showId. Without a bean the confirm button does
 * nothing.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.view.View
import android.widget.Toast
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement

/**
 * Pays for an avatar frame or entrance effect (arguments "type" = "AVATER" / "EFFECT", "data" =
 * the OrnamentBean) with diamonds, for the ornament's validity period.
 */
class PayAvatarOrEffectDialog : CodeDialogFragment<String>() {

    override fun content(ctx: Context): View {
        // A missing or wrong-typed argument gives null, and the texts then fall back to an empty
        // name, price 0 and 0 days.
        val bean = arguments?.getSerializable("data") as? OrnamentBean
        return ctx.dialogColumn(
            ctx.dialogText("购买${bean?.name ?: ""}", 16f, true),
            ctx.dialogText("${bean?.price ?: 0}钻石 / 有效期${bean?.effectiveDay ?: 0}天"),
            ctx.dialogButton("确认支付") { if (bean != null) pay(bean) },
            ctx.dialogButton("取消") { dismissAllowingStateLoss() }
        )
    }

    private fun pay(bean: OrnamentBean) {
        // The progress dialog is not cancelable, so the user cannot back out of it while the
        // purchase is in flight.
        showPD(cancelable = false)
        // buyDay is the ornament's whole validity period. type falls back to "AVATER" when the
        // argument is missing.
        Api.get().put(
            "/user/userDecorateBuy", mapOf(
                "buyDay" to bean.effectiveDay.toString(),
                "decorateId" to bean.showId,
                "userId" to loginUser(),
                "type" to (arguments?.getString("type") ?: "AVATER")
            ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonElement>(this, null) {
            override fun onSuccess(resp: JsonElement?, msg: String?) {
                context?.let { Toast.makeText(it.applicationContext, "购买成功", Toast.LENGTH_SHORT).show() }
                answer(1, bean.showId ?: "")
            }

            override fun showToast() = true
        })
    }
}
