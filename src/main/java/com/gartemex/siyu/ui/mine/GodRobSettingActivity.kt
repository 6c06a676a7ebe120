/*
 * Shows and edits the logged-in user's order-grabbing settings: a list of per-skill accept-order
 * switches with a footer switch for order notices. onCreate wires the list, adapter and footer,
 * then getData loads the settings and fills mDatas. Tapping tvGo on a row calls updateSet, which
 * sends the flipped state and changes the row only in its success callback. The footer switch is
 * disabled while its update runs, and onRequestFinish turns it back on.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.IState
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.GodRobSetting
import com.gartemex.siyu.ui.mine.adapter.GodSkillSettingAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.ui.mine.view_model.GodAcceptSettingVM
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.activity_god_rob_setting.*

class GodRobSettingActivity : TitleActivity() {
    // Backing list shared with the adapter; getData replaces its contents and updateSet edits
    // beans in place, so each must notify mAdapter afterwards.
    val mDatas = ArrayList<GodSkillSettingBean>()
    private val mAdapter by lazy { GodSkillSettingAdapter(mDatas) }
    // Inflated against mRecyclerView for layout params but not attached; the adapter adds it as
    // the footer.
    private val footerView by lazy {
        layoutInflater.inflate(
            R.layout.footer_god_notice_msg_setting,
            mRecyclerView,
            false
        )
    }
    private val mViewModel by lazy { ViewModelProvider(this).get(GodAcceptSettingVM::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_rob_setting)
        setTitle("抢单设置")
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.setFooterView(footerView)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val bean = mDatas[position]
            when (view.id) {
                R.id.tvGo -> {
                    // 修改状态
                    updateSet(position, bean)
                }
            }
        }
        footerView.findViewById<TextView>(R.id.tvNoticeSwitch).setOnClickListener {
            // Selected means the notice is on, so the request asks for the opposite; for example,
            // a selected switch sends OFF.
            val state = if (it.isSelected) IState.OFF else IState.ON
            // Blocks repeat taps while the request is pending; onRequestFinish re-enables it.
            footerView.findViewById<TextView>(R.id.tvNoticeSwitch).isEnabled = false
            showDialog(canCancel = false)
            // Selection changes only inside this callback, so the switch keeps its old look unless
            // the update calls back.
            mViewModel.updateSetting(this, agreeOrderNoticeState = state) {
                footerView.findViewById<TextView>(R.id.tvNoticeSwitch).run {
                    isSelected = (state == IState.ON)
                }
            }
        }
        getData()
    }

    private fun getData() {
        Api.get()
            .get("play/userSkill/agreeOrderSet/${loginUser()}")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<GodRobSetting>(this, null) {
                override fun onSuccess(t: GodRobSetting?, resp: String?) {
                    val voBean = t
                    // A null result leaves the list and footer as they were.
                    if (voBean != null) {
                        footerView.findViewById<TextView>(R.id.tvNoticeSwitch).run {
                            isSelected = (voBean.agreeOrderNoticeState == IState.ON)
                        }
                        mDatas.clear()
                        // Each bean's isSelected is set from agreeOrderState for the adapter; a
                        // null agreeSetVos empties the list.
                        mDatas.addAll(voBean.agreeSetVos?.map {
                            it.isSelected = it.agreeOrderState == IState.ON
                            it
                        }?: emptyList())
                        mAdapter.notifyDataSetChanged()
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }

    private fun updateSet(position: Int, skill: GodSkillSettingBean) {
        showDialog()
        // ON becomes OFF; any other state becomes ON.
        val state = if (skill.agreeOrderState == IState.ON) IState.OFF else IState.ON
        Api.get().put(
            "play/userSkill/agreeOrderSet", mapOf(
                "userId" to loginUser(),
                "skillId" to (skill.skillId ?: ""),
                "userSkillState" to state.name
            ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonElement>(this, null) {
            override fun onSuccess(t: JsonElement?, resp: String?) {
                // Local state changes only after the server accepts the update, and then only this
                // row is redrawn.
                skill.agreeOrderState = state
                skill.isSelected = state == IState.ON
                mAdapter.notifyItemChanged(position)
            }

            override fun showToast(): Boolean {
                return true
            }

        })
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Restores the footer switch that its click handler disabled, whichever request has just
        // finished.
        if (!footerView.findViewById<TextView>(R.id.tvNoticeSwitch).isEnabled) {
            footerView.findViewById<TextView>(R.id.tvNoticeSwitch).isEnabled = true
        }
    }
}
