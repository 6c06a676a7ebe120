/*
 * Holds the order-taking settings of the logged-in user and sends partial updates to them. load
 * fills mSetting from the server. updateSetting sends a PUT with only the fields the caller gave;
 * once the server accepts it, the same changes are made to the object in mSetting, which is then
 * set again so observers redraw. load should run first: with no value held, the edits are dropped
 * even though the request still succeeds.
 */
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
     * Every parameter after requestHelper is optional. An empty string or IState.IDLE means the
     * field is left unchanged, and block runs only after a successful save.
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
        // The edits below are kept and made to the held setting only once onSuccess runs.
        val edits = mutableListOf<(GodOrderSettingBean) -> Unit>()
        // The time range goes out only as a pair: if startTime is set but endTime is empty,
        // neither field is sent.
        if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
            map["agreeInScopeStart"] = startTime
            map["agreeInScopeEnd"] = endTime
            edits.add { it.agreeInScopeStart = startTime }
            edits.add { it.agreeInScopeEnd = endTime }
        }
        if (days.isNotEmpty()) {
            map["agreeInScopeWeek"] = days
            edits.add { it.agreeInScopeWeek = days }
        }
        if (agreeOrderNoticeState != IState.IDLE) {
            // The server gets the enum constant's name, while the held bean keeps the enum value
            // itself.
            map["agreeOrderNoticeState"] = agreeOrderNoticeState.name
            edits.add { it.agreeOrderNoticeState = agreeOrderNoticeState }
        }
        if (robState != IState.IDLE) {
            map["robOrderNoticeState"] = robState.name
            edits.add { it.robOrderNoticeState = robState }
        }
        if (shieldState != IState.IDLE) {
            map["shieldState"] = shieldState.name
            edits.add { it.shieldState = shieldState }
        }
        if (topState.isNotEmpty()){
            map["topState"] = topState
            // This is parsed before the request is sent, so a topState that is not a StateBoolean
            // constant name throws here and nothing goes out.
            val top = StateBoolean.valueOf(topState)
            edits.add { it.topState = top }
        }
        Api.get().put("play/userSkill/set", map.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(requestHelper) {
                override fun onSuccess(data: JsonElement?, msg: String?) {
                    val next = mSetting.value
                    next?.let { s -> edits.forEach { it(s) } }
                    // Sets the same object back so observers are told about the in-place edits; if
                    // nothing was loaded, this sets null again.
                    mSetting.value = next
                    block()
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }
}
