/*
 * Loads a given user's skills from the play/userSkill/collection endpoint into mSkills. The caller
 * supplies both the RequestHelper that the subscriber is built on and the user id.
 */
package com.gartemex.siyu.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import java.util.ArrayList

class UserSkillsVM : ViewModel() {

    val mSkills = MutableLiveData<ArrayList<GodSkillSettingBean>>()

    fun load(helper: RequestHelper, uid: String) {
        Api.get().get(
            "play/userSkill/collection",
            mapOf("userId" to uid)
        ).defaultScheduler().subscribe(
            object : RespSubscriber<ArrayList<GodSkillSettingBean>>(helper) {
                override fun onSuccess(data: ArrayList<GodSkillSettingBean>?, msg: String?) {
                    // Assigning value directly requires this callback to run on the main thread; a
                    // null body is stored as null.
                    mSkills.value = data
                }

                override fun showToast() = true
            }
        )
    }
}
