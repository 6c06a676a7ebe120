/*
 * Holds the attribute settings of one skill for the logged-in user and saves changes to them. load
 * fills mSkillSetting for a skill id. saveAttr edits the held object in place, sends its whole
 * attribute list back with a PUT, and on success sets the same object again so observers see the
 * change.
 */
package com.gartemex.siyu.ui.mine.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.AttrValue
import com.gartemex.siyu.ui.mine.bean.GodSkillSetBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

import com.google.gson.JsonElement

import java.util.ArrayList

class GodSkillSettingVM : ViewModel() {

    /**
     * 技能设置
     */
    val mSkillSetting = MutableLiveData<GodSkillSetBean>()

    fun load(helper: RequestHelper, sid: String) {

        Api.get().get("play/userSkill/skillSet/${loginUser()}/$sid")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<GodSkillSetBean>(helper) {
                override fun onSuccess(data: GodSkillSetBean?, msg: String?) {
                    mSkillSetting.value = data
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }

    fun saveAttr(
        helper: RequestHelper,
        itemId: String?,
        values: ArrayList<AttrValue>,
        block: () -> Unit
    ) {
        // The held bean is changed before the request goes out, so a failed save still leaves the
        // new values in mSkillSetting. With nothing loaded, an empty list and an empty skillId are
        // sent.
        val list = mSkillSetting.value?.attributeVos ?: arrayListOf()
        list.forEach {
            // Every attribute whose id equals itemId is given the same values list instance.
            if (it.attributeId == itemId) {
                it.valueVos = values
            }
        }
        val sid = mSkillSetting.value?.skillId ?: ""
        Api.get().put(
            "play/userSkill/skillSet",
            mapOf("userId" to loginUser(), "skillId" to sid, "attributeVos" to list).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(helper) {
                override fun onSuccess(data: JsonElement?, msg: String?) {
                    mSkillSetting.value = mSkillSetting.value
                    block()
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }
}
