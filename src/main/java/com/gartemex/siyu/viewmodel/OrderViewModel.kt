/*
 * Sends a request only from deleteOrder; initLoad returns false and loadData is empty. Only a
 * successful reply sets liveVlue, and a failed one leaves it unchanged.
 */
package com.gartemex.siyu.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.google.gson.JsonElement

/** Deletes a finished play order (DELETE Api.DELETE_ORDER/{id}); liveVlue becomes "success" once done. */
class OrderViewModel : BaseApiViewModel<Any>() {
    val liveVlue = MutableLiveData<String>()

    override fun initLoad() = false

    override fun loadData(vararg params: Any) {
    }

    fun deleteOrder(orderId: String) {
        Api.get().delete(Api.DELETE_ORDER + "/" + orderId)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                override fun onSuccess(data: JsonElement?, msg: String?) {
                    // LiveData notifies on every setValue, even with an equal value, so each later
                    // deletion is reported too.
                    liveVlue.value = "success"
                }
            })
    }
}
