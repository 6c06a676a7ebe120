package com.gartemex.siyu.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.kt.baselib.constant.Constant
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.bean.GuoGuoVersionBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.google.gson.JsonElement

/**
 * The newest Android version the server offers above this client's: [mVersion] gets it, or null when there is
 * none or the check fails, so the launcher goes on.
 */
class AppVersionViewModel : BaseApiViewModel<GuoGuoVersionBean>() {
    val mVersion = MutableLiveData<GuoGuoVersionBean?>()

    override fun initLoad() = false

    override fun loadData(vararg params: Any) = getVersion()

    fun getVersion() {
        Api.get().get("user/appVersion/newest", mapOf("os" to "android", "version" to Constant.clientVersion))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<GuoGuoVersionBean>(this) {
                override fun onSuccess(data: GuoGuoVersionBean?, msg: String?) {
                    mVersion.value = data
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    mVersion.value = null
                }
            })
    }

    /** Gets a value once the server has marked all of the user's notices read (InteractMsgActivity's "全部已读"). */
    val clearTz = MutableLiveData<String>()

    fun clearAllSystemNotifications() {
        Api.get().put(Api.clearSystemNotification)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                override fun onSuccess(data: JsonElement?, msg: String?) {
                    clearTz.value = msg ?: ""
                }
            })
    }
}
