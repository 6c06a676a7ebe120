/*
 * Lists the signed-in user's skills, lets the user switch each one on or off, and links to skill
 * details and to adding a skill. RecyclerActivity drives loading through request(), a single GET
 * carrying the user id, with paging turned off. Tapping a row opens GodSkillDetailActivity with
 * the row's skillId as "id", matching the extra that screen reads, and the footer opens
 * ChooseSkillActivity. The tvGo button sends a PUT with the opposite state and, only on success,
 * updates that row in place instead of reloading the list.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.SkillState
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.mine.adapter.GodSkillsAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import io.reactivex.Flowable
import okhttp3.ResponseBody

class GodSkillsListActivity : RecyclerActivity<GodSkillSettingBean>() {

    override val adapter by lazy { GodSkillsAdapter(mDatas) }
    /**
     * Inflated against the RecyclerView so its layout params suit that parent, but with
     * attachToRoot false because addFooterView attaches it.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(
            R.layout.footer_god_skill_add,
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
                .findViewById<RecyclerView>(R.id.mRecyclerView),
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("我的技能")

        adapter.addFooterView(footerView)

        footerView.setOnClickListener {
            val intent = Intent(this, ChooseSkillActivity::class.java)
            // An empty argument array: the chooser starts without extras, under request code 0.
            fillIntentArguments(intent, arrayOf())
            startActivityForResult(intent, 0)
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = mDatas[position]
            val intent = Intent(this, GodSkillDetailActivity::class.java)
            fillIntentArguments(intent, arrayOf("id" to item.skillId))
            startActivity(intent)
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            val item = mDatas[position]

            when (view.id) {
                R.id.tvGo -> {
                    // Any state other than SKILL_ON, not only SKILL_OFF, switches to SKILL_ON.
                    val targetState =
                        if (item.state == SkillState.SKILL_ON) SkillState.SKILL_OFF else SkillState.SKILL_ON
                    // A null skillId is sent as an empty string.
                    updateSkill(item.skillId ?: "", targetState, item, position)
                }
            }
        }
    }

    private fun updateSkill(
        skillId: String,
        targetState: SkillState,
        item: GodSkillSettingBean,
        position: Int
    ) {
        // The dialog cannot be cancelled by the user while the PUT is in flight.
        showDialog(canCancel = false)
        Api.get()
            .put(
                "play/userSkill/my",
                mapOf(
                    "userId" to loginUser(),
                    "skillId" to skillId,
                    "state" to targetState
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(t: JsonElement?, message: String?) {
                    // The local item changes only after the server accepts, so a failed request
                    // leaves the old state on screen; notifyItemChanged redraws just this row.
                    item.state = targetState
                    adapter.notifyItemChanged(position)
                }

                override fun onError(code: Int, error: String?) {
                    super.onError(code, error)
                }
            })
    }

    /**
     * Takes no page arguments, which fits enableLoadMore returning false: the list is fetched in
     * one call.
     */
    override fun request(): Flowable<ResponseBody> {
        return Api.get()
            .get(
                "play/userSkill/collection/my",
                mapOf(
                    "userId" to loginUser()
                )
            )
    }

    override fun enableLoadMore(): Boolean {
        return false
    }
}
