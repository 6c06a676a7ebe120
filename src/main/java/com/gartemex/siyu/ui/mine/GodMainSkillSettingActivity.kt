/*
 * Lists the signed-in user's skills and lets them choose one as the main skill. The list comes
 * from request(), and tapping a child view of a row sends a PUT for that skill. Once the server
 * accepts, the list is updated in place rather than reloaded, so exactly one row ends up marked as
 * main. The activity then sets RESULT_OK so the screen that opened it can tell the main skill
 * changed.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.os.Bundle
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.SkillState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.mine.adapter.GodMainSkillSettingAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import splitties.toast.toast

class GodMainSkillSettingActivity : RecyclerActivity<GodSkillSettingBean>() {

    override val adapter by lazy { GodMainSkillSettingAdapter(mDatas) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("主接单技能")
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = mDatas[position]
            // The current main skill cannot be chosen again, so no request is sent for it.
            if (item.subjectState == StateBoolean.YES) {
                toast("主技能已开启，可选择其他技能切换主技能")
                return@setOnItemChildClickListener
            }
            // Only a skill whose state is SKILL_ON can become the main skill. Any other state
            // stops here with a hint.
            if (item.state != SkillState.SKILL_ON) {
                toast("请先开启该技能，再进行主技能切换设置")
                return@setOnItemChildClickListener
            }
            showDialog()
            updateMainSkill(position, item)
        }
    }

    override fun request() =
            Api.get().get("play/userSkill/collection", mapOf("userId" to loginUser()))

    /**
     * The skill is sent by its skillId, falling back to an empty string when it is null. The row
     * at position is only marked as main after the server replies with success.
     */
    private fun updateMainSkill(position: Int, skill: GodSkillSettingBean) {
        Api.get().put(
                "play/userSkill/setHostSkill",
                mapOf(
                        "userId" to loginUser(),
                        "skillId" to (skill.skillId ?: "")
                ).toRequestBody()
        ).defaultScheduler()
                .subscribe(object : RespSubscriber<JsonElement>(this@GodMainSkillSettingActivity, null) {

                    override fun onSuccess(t: JsonElement?, msg: String?) {
                        // This clears the flag on the old main row first, so only one row keeps
                        // YES. When no row was main before, indexOfFirst returns -1 and this step
                        // is skipped.
                        var newPos = mDatas.indexOfFirst { it.subjectState == StateBoolean.YES }
                        if (newPos != -1) {
                            mDatas[newPos].subjectState = StateBoolean.NO
                            adapter.notifyItemChanged(newPos)
                        }
                        skill.subjectState = StateBoolean.YES
                        adapter.notifyItemChanged(position)
                        // This result tells the calling screen that the main skill changed.
                        setResult(Activity.RESULT_OK)
                    }

                    override fun showToast() = true
                })
    }


    override fun enableLoadMore() = false
}
