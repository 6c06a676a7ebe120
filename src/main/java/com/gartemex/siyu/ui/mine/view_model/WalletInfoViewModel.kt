package com.gartemex.siyu.ui.mine.view_model

import androidx.lifecycle.MutableLiveData
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.gartemex.siyu.ui.main.bean.Djdata
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.util.loginUser

/**
 * The logged-in user's wallet (Api.GET_USER_BANK), loaded when the model is made and again on each
 * loadData(); getDjData asks for the frozen part of one currency (1 coin, 2 gold) into liveDjData.
 */
class WalletInfoViewModel : BaseApiViewModel<WalletInfoBean>() {
    val liveDjData = MutableLiveData<Djdata>()

    override fun loadData(vararg params: Any) {
        Api.get().get(Api.GET_USER_BANK + loginUser())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<WalletInfoBean>(this) {
                override fun onSuccess(data: WalletInfoBean?, msg: String?) {
                    data?.let { mResult.value = it }
                }
            })
    }

    fun getDjData(helper: RequestHelper, type: Int) {
        Api.get().get(Api.GET_USER_BANK_DJ, mapOf("userId" to loginUser(), "type" to type))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<Djdata>(helper) {
                override fun onSuccess(data: Djdata?, msg: String?) {
                    liveDjData.value = data ?: Djdata()
                }
            })
    }
}
