/*
 * Shows the signed-in user's per-skill dispatch switches in a list, with a footer switch for
 * dispatch system notices. getData fetches the settings, fills mDatas and marks the footer switch.
 * Tapping an item's tvGo sends the opposite state for that skill and updates the row when the
 * request succeeds. The footer switch is disabled while the view model's update runs, and
 * onRequestFinish enables it again.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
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
import kotlinx.android.synthetic.main.activity_god_dispatch_setting.*
import kotlinx.android.synthetic.main.footer_god_notice_msg_setting.view.*

class GodDispatchSettingActivity : TitleActivity() {

    // The adapter holds this same list instance, so rows change by mutating it and notifying the
    // adapter, never by reassigning it.
    private val mDatas = arrayListOf<GodSkillSettingBean>()
    private val mAdapter by lazy {
        GodSkillSettingAdapter(mDatas)
    }
    // Inflated against mRecyclerView for layout params but not attached, because the adapter adds
    // it as its footer; it must first be used after setContentView.
    private val footerView by lazy {
        layoutInflater.inflate(
            R.layout.footer_god_notice_msg_setting,
            mRecyclerView,
            false
        )
    }
    private val mViewModel by lazy {
        ViewModelProvider(this).get(GodAcceptSettingVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_dispatch_setting)
        setTitle("派单设置")
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.setFooterView(footerView)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            mDatas[position].let {
                when (view.id) {
                    R.id.tvGo -> updateSet(position, it)
                }
            }
        }
        footerView.tvSubContent.text = "收到派单的系统通知"
        footerView.tvNoticeSwitch.setOnClickListener {
            // Selected means notices are currently on, so a selected switch requests OFF and an
            // unselected one requests ON.
            val state = if (it.isSelected) IState.OFF else IState.ON
            // Disabling blocks repeated taps while the update is pending.
            it.isEnabled = false
            showDialog(cancelable = false)
            // The switch is not flipped here; only the block passed to the view model sets it to
            // the requested state.
            mViewModel.updateSetting(
                this,
                robState = state,
                block = {
                    footerView.tvNoticeSwitch.isSelected = state == IState.ON
                }
            )
        }
        getData()
    }

    private fun getData() {
        Api.get().get("play/userSkill/robOrderSet/" + loginUser(this))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<GodRobSetting>(this) {

                override fun onSuccess(t: GodRobSetting?, msg: String?) {
                    // A null body leaves the list and switch unchanged, while a null
                    // robOrderSetVos leaves the list empty after the clear.
                    t?.let { setting ->
                        footerView.tvNoticeSwitch.isSelected = setting.robOrderNoticeState == IState.ON
                        mDatas.clear()
                        setting.robOrderSetVos?.map {
                            it.isSelected = it.robOrderState == IState.ON
                            it
                        }?.let { mDatas.addAll(it) }
                        mAdapter.notifyDataSetChanged()
                    }
                }

                override fun showToast(): Boolean = true
            })
    }

    private fun updateSet(position: Int, skill: GodSkillSettingBean) {
        showDialog()
        // The value sent is the flip of the stored one: ON becomes OFF, and OFF or null becomes
        // ON.
        val state = if (skill.robOrderState == IState.ON) IState.OFF else IState.ON
        Api.get().put(
            "play/userSkill/robOrderSet",
            mapOf(
                "userId" to loginUser(this),
                "skillId" to (skill.skillId ?: ""),
                "userSkillState" to state.name
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {

                override fun onSuccess(t: JsonElement?, msg: String?) {
                    // The bean changes only after a successful response, and only the clicked row
                    // is redrawn.
                    skill.let {
                        it.robOrderState = state
                        it.isSelected = state == IState.ON
                        mAdapter.notifyItemChanged(position)
                    }
                }

                override fun showToast(): Boolean = true
            })
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Re-enables the footer switch that the click handler disabled, so it can be toggled
        // again.
        if (!footerView.tvNoticeSwitch.isEnabled) {
            footerView.tvNoticeSwitch.isEnabled = true
        }
    }
}
