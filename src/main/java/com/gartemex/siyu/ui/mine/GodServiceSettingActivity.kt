/*
 * Shows the order-accepting settings screen and keeps its labels in step with the settings held by
 * GodAcceptSettingVM. Taps open time and weekday dialogs or start the rob, dispatch and main-skill
 * screens. The shield switch sends its flipped state through updateSetting. Each settings value
 * the view model publishes refills the switch and labels. Settings load once on create and again
 * when the main-skill screen returns OK.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.IState
import com.gartemex.siyu.ui.mine.dialog.SelectGodServiceDaysDialog
import com.gartemex.siyu.ui.mine.dialog.SelectGodServiceTimeDialog
import com.gartemex.siyu.ui.mine.view_model.GodAcceptSettingVM
import com.gartemex.siyu.util.getOrderAcceptTime
import com.gartemex.siyu.util.getOrderWeekDay
import com.gartemex.siyu.util.jump
import kotlinx.android.synthetic.main.activity_god_service_setting.*

class GodServiceSettingActivity : TitleActivity() {

    // ViewModelProvider scoped to this activity hands back the same instance across configuration
    // changes, so loaded settings are kept.
    private val mViewModel by lazy {
        ViewModelProvider(this).get(GodAcceptSettingVM::class.java)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_service_setting)
        setTitle("接单设置")
        tvTime.setOnClickListener {
            val dialog = SelectGodServiceTimeDialog()
            dialog.show(supportFragmentManager, "time")
        }
        tvDays.setOnClickListener {
            val dialog = SelectGodServiceDaysDialog()
            dialog.show(supportFragmentManager, "days")
        }
        tvRobSetting.setOnClickListener {
            jump<GodRobSettingActivity>()
        }
        tvDispatchSetting.setOnClickListener {
            jump<GodDispatchSettingActivity>()
        }
        tvMainSkill.setOnClickListener {
            // Request code 2 is the one onActivityResult checks, so only this screen's OK result
            // triggers a reload.
            jump<GodMainSkillSettingActivity>(2)
        }
        tvSwitch.setOnClickListener {
            // Selected means shielding is on, so a click toggles it the other way
            val enabled = if (it.isSelected) IState.OFF else IState.ON
            // The switch stays disabled until onRequestFinish runs, so repeated taps cannot queue
            // a second update meanwhile.
            it.isEnabled = false
            showDialog("更新中...")
            mViewModel.updateSetting(this, shieldState = enabled)
        }
        mViewModel.mSetting.observe(this, Observer {
            it?.let { bean ->
                tvSwitch.isSelected = bean.shieldState == IState.ON
                tvTimeValue.text = getOrderAcceptTime(bean.agreeInScopeStart, bean.agreeInScopeEnd)
                tvWeekValue.text = getOrderWeekDay(bean.agreeInScopeWeek)
                tvMainSkillValue.text = bean.hostSkillName
            }

        })
        showDialog()
        mViewModel.load(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Reloading refreshes tvMainSkillValue through the same observer.
                2 -> {
                    mViewModel.load(this)
                }
            }
        }
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Only the switch is re-enabled here, undoing the disable from its click handler.
        if (!tvSwitch.isEnabled) {
            tvSwitch.isEnabled = true
        }
    }
}
