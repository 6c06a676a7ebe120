/*
 * Fetches one skill record by id and exposes it through the mSkillInfo LiveData. The caller passes
 * a RequestHelper to load, and observers of mSkillInfo receive the parsed SkillBean after a
 * successful response.
 */
package com.gartemex.siyu.ui.mine.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.SkillBean

class SkillDetailVM : ViewModel() {
    fun load(helper: RequestHelper, id: String) {
        Api.get().get("play/skill/$id")
                .defaultScheduler()
                .subscribe(object : RespSubscriber<SkillBean>(helper, null) {
                    override fun onSuccess(t: SkillBean?, message: String?) {
                        // Assigning through value rather than postValue requires this callback to
                        // run on the main thread. A null body is published as null.
                        mSkillInfo.value = t
                    }

                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                    }
                })

    }

    val mSkillInfo = MutableLiveData<SkillBean>()
}
