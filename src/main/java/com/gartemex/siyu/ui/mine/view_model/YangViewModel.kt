/*
 * Sends the teen-mode identity check and publishes the outcome to liveYangData as a Resp. Success
 * gives code 0 with the message; failure gives the server's error code and message. loadData is
 * empty and initLoad is false, so teenVerification is the only request this model makes.
 */
package com.gartemex.siyu.ui.mine.view_model

import androidx.lifecycle.MutableLiveData
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement

/**
 * Youth-mode appeal: the server checks the real name and ID number against the account;
 * liveYangData gets the answer's code (0 = passed) and message.
 */
class YangViewModel : BaseApiViewModel<Any>() {
    val liveYangData = MutableLiveData<Resp<Any>?>()

    override fun initLoad() = false

    override fun loadData(vararg params: Any) {
    }

    fun teenVerification(idCard: String, userName: String) {
        Api.get().post(
            TEEN_VERIFICATION,
            mapOf("userId" to loginUser(), "idCard" to idCard, "userName" to userName).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                override fun onSuccess(data: JsonElement?, msg: String?) {
                    // Success always maps to code 0, whatever the body holds.
                    liveYangData.value = Resp(0, msg ?: "")
                }

                override fun onError(code: Int, msg: String?) {
                    // super runs first so the base error handling still happens before observers
                    // see the code.
                    super.onError(code, msg)
                    liveYangData.value = Resp(code, msg ?: "")
                }
            })
    }

    companion object {
        const val TEEN_VERIFICATION = "user/user/teenVerification"
    }
}
