/*
 * Shows a bottom sheet listing one god's skills, fetched from play/userSkill/collection, and
 * answers 1 with the skill the user taps. content builds an empty vertical list inside a
 * fixed-height scroll view. onViewCreated then sends the request with the "id" argument and fills
 * that list with one button per skill, so the list must exist before the reply arrives.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.dialog.CodeDialogFragment
import com.gartemex.siyu.dialog.dialogButton
import com.gartemex.siyu.dialog.dialogColumn
import com.gartemex.siyu.dialog.dialogText
import com.gartemex.siyu.dialog.dp
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean

/**
 * Picks one of a god's skills (argument "id" = the god's user id) for an order: 1 with the skill.
 */
class ChooseGodSkillDialog : CodeDialogFragment<GodSkillSettingBean?>(bottom = true) {

    private lateinit var list: LinearLayout

    override fun content(ctx: Context): View {
        list = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val scroll = ScrollView(ctx).apply { addView(list) }
        // The scroll view is held at 240 dp so a long skill list scrolls while the title and the
        // cancel button stay in place.
        return ctx.dialogColumn(
            ctx.dialogText("选择技能", 16f, true),
            scroll,
            ctx.dialogButton("取消") { dismissAllowingStateLoss() }
        ).also { scroll.layoutParams.height = ctx.dp(240) }
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "id" argument is sent as an empty userId; the request is still made.
        Api.get().get("play/userSkill/collection", mapOf("userId" to (arguments?.getString("id") ?: "")))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<GodSkillSettingBean>>(this) {
                override fun onSuccess(resp: ArrayList<GodSkillSettingBean>?, msg: String?) {
                    // The reply can arrive after the view is gone; returning here keeps buttons
                    // from being added to a detached list.
                    if (isDestroyView()) return
                    val ctx = context ?: return
                    // Each label joins the skill name, the price with null shown as 0, and the
                    // charging type's value. For example, name X with a null price gives "X  0币/"
                    // followed by that value.
                    resp?.forEach { skill ->
                        list.addView(ctx.dialogButton("${skill.skillName}  ${skill.money ?: 0}币/${skill.chargingType.value}") {
                            answer(1, skill)
                        })
                    }
                }

                override fun showToast() = true
            })
    }
}
