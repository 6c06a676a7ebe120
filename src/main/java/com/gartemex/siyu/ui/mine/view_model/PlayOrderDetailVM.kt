/*
 * Loads a single play order by id and exposes it through mOrder. The request path is the id
 * appended directly to play/order/, and only defaultScheduler is applied before subscribing. On
 * failure the base subscriber handles the error and mOrder keeps whatever value it held before.
 */
package com.gartemex.siyu.ui.mine.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.OrderBean

class PlayOrderDetailVM() : ViewModel() {
    val mOrder = MutableLiveData<OrderBean>()

    fun load(requestHelper: RequestHelper,id:String) {
        Api.get()
            .get("play/order/" + id)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<OrderBean>(requestHelper) {
                override fun onSuccess(data: OrderBean?, msg: String?) {
                    mOrder.value = data
                }
                override fun showToast(): Boolean {return true}

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)

                }
            })

    }


}
