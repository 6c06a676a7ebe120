package com.gartemex.siyu.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.SkillBean

/** Every skill of the "more" page (Api.GET_SKILL_COLLECTION_MORE), shared by the page and its grid fragments. */
class HomeMoreVM : ViewModel() {
    val mAllSkill = MutableLiveData<ArrayList<SkillBean>>()
    /** Posted by whoever learns the online count; nothing in the skill list carries it. */
    val onlineCount = MutableLiveData<Int>()

    fun loadData(helper: RequestHelper) {
        Api.get().get(Api.GET_SKILL_COLLECTION_MORE)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<SkillBean>>(helper) {
                override fun onSuccess(data: ArrayList<SkillBean>?, msg: String?) {
                    mAllSkill.value = data ?: arrayListOf()
                }
            })
    }
}
