package com.gartemex.siyu.ui.mine.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.IState
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.mine.bean.GodOrderSettingBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

import com.google.gson.JsonElement

class GodAcceptSettingVM : ViewModel() {
    /**
     * 接单设置
     */
    val mSetting = MutableLiveData<GodOrderSettingBean>()

    /**
     * The setting is fetched for the logged-in user; a null result is stored as null.
     */
    fun load(requestHelper: RequestHelper) {
        Api.get().get("play/userSkill/set/${loginUser()}")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<GodOrderSettingBean>(requestHelper) {
                override fun onSuccess(data: GodOrderSettingBean?, msg: String?) {
                    mSetting.value = data
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }

    /**
     * Empty strings and IDLE mean "leave unchanged", so IDLE itself can never be sent.
     */
    fun updateSetting(
        requestHelper: RequestHelper,
        startTime: String = "",
        endTime: String = "",
        days: String = "",
        agreeOrderNoticeState: IState = IState.IDLE,
        robState: IState = IState.IDLE,
        shieldState: IState = IState.IDLE,
        topState: String = "",
        block: () -> Unit = {}
    ) {

        // Only non-empty / non-IDLE values are sent and applied to the local copy
        val map = mutableMapOf<String, Any>("userId" to loginUser())
        // next is the object mSetting already holds, so the edits below change it at once;
        // observers hear of them only when onSuccess reassigns it.
        val next = mSetting.value
        // Both times are needed; one alone is dropped.
        if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
            map["agreeInScopeStart"] = startTime
            map["agreeInScopeEnd"] = endTime
            next?.agreeInScopeStart = startTime
            next?.agreeInScopeEnd = endTime
        }
        if (days.isNotEmpty()) {
            map["agreeInScopeWeek"] = days
            next?.agreeInScopeWeek = days
        }
        if (agreeOrderNoticeState != IState.IDLE) {
            // The enum constant's name is the value sent.
            map["agreeOrderNoticeState"] = agreeOrderNoticeState.name
            next?.agreeOrderNoticeState = agreeOrderNoticeState
        }
        if (robState != IState.IDLE) {
            map["robOrderNoticeState"] = robState.name
            next?.robOrderNoticeState = robState
        }
        if (shieldState != IState.IDLE) {
            map["shieldState"] = shieldState.name
            next?.shieldState = shieldState
        }
        if (topState.isNotEmpty()){
            map["topState"] = topState
            // valueOf throws if topState is not a StateBoolean name, before any request goes out.
            next?.topState = StateBoolean.valueOf(topState)
        }
        Api.get().put("play/userSkill/set", map.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(requestHelper) {
                override fun onSuccess(data: JsonElement?, msg: String?) {
                    // With nothing loaded, next is null, but the map is still sent.
                    mSetting.value = next
                    block()
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }
}
