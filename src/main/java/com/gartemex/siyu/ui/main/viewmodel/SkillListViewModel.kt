/*
 * Loads the whole skill collection once for the quick-order tabs. Each tab filters the shared list
 * by its own type.
 */
package com.gartemex.siyu.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.SkillBean

/** All skills (Api.GET_SKILL_COLLECTION_MORE) for the quick-order tabs; each tab keeps the skills of its type. */
class SkillListViewModel : ViewModel() {
    /**
     * All tabs observe this one list.
     */
    val skills = MutableLiveData<ArrayList<SkillBean>>()

    fun loadData(helper: RequestHelper) {
        // This is the same endpoint that HomeMoreVM uses.
        Api.get().get(Api.GET_SKILL_COLLECTION_MORE)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<SkillBean>>(helper) {
                override fun onSuccess(data: ArrayList<SkillBean>?, msg: String?) {
                    // A null body becomes an empty list, so the tabs clear rather than keep stale
                    // skills.
                    skills.value = data ?: arrayListOf()
                }
            })
    }
}
