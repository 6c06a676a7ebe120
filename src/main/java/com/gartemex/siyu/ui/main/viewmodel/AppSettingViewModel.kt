/*
 * Fetches the full app-settings list from Api.GET_APP_SET_ALL as a raw JsonArray and posts it to
 * mResult for observers. Observers get the array exactly as the server sends it.
 */
package com.gartemex.siyu.ui.main.viewmodel

import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.google.gson.JsonArray

/** The app settings the server holds (Api.GET_APP_SET_ALL), loaded when the model is made. */
class AppSettingViewModel : BaseApiViewModel<JsonArray>() {
    /**
     * Any params are ignored.
     */
    override fun loadData(vararg params: Any) {
        Api.get().get(Api.GET_APP_SET_ALL)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonArray>(this) {
                override fun onSuccess(data: JsonArray?, msg: String?) {
                    // A null body is posted as null, and on failure nothing is posted.
                    mResult.value = data
                }
            })
    }
}
