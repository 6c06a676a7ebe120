/*
 * loadData requests the whole area tree and publishes it through mResult, the result holder of the
 * base view model.
 */
package com.gartemex.siyu.viewmodel

import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.gartemex.siyu.ui.main.bean.SelectBean

/** Every province with its cities and districts (Api.AREA_ALL), loaded when the model is made. */
class AreaInfoViewModel : BaseApiViewModel<List<SelectBean>>() {
    override fun loadData(vararg params: Any) {
        Api.get().get(Api.AREA_ALL)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<SelectBean>>(this) {
                override fun onSuccess(data: List<SelectBean>?, msg: String?) {
                    // A successful reply with no body is published as an empty list rather than
                    // null.
                    mResult.value = data ?: emptyList()
                }
            })
    }
}
