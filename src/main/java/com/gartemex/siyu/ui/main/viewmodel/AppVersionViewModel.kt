package com.gartemex.siyu.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.kt.baselib.constant.Constant
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.bean.GuoGuoVersionBean
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel

/**
 * The newest Android version the server offers: [mVersion] gets it when it is newer than this client, else null
 * (also when the check fails), so the launcher goes on.
 */
class AppVersionViewModel : BaseApiViewModel<GuoGuoVersionBean>() {
    val mVersion = MutableLiveData<GuoGuoVersionBean?>()

    override fun initLoad() = false

    override fun loadData(vararg params: Any) = getVersion()

    fun getVersion() {
        Api.get().get("user/appVersion/newest", mapOf("os" to "android"))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<GuoGuoVersionBean>(this) {
                override fun onSuccess(data: GuoGuoVersionBean?, msg: String?) {
                    mVersion.value = data?.takeIf { isNewer(it.version, Constant.clientVersion) }
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    mVersion.value = null
                }
            })
    }

    companion object {
        /** Compares dotted version names number by number ("1.10.0" is newer than "1.9.2"). */
        fun isNewer(version: String?, current: String?): Boolean {
            val a = version?.split('.')?.map { it.trim().toIntOrNull() ?: 0 } ?: return false
            val b = current?.split('.')?.map { it.trim().toIntOrNull() ?: 0 } ?: emptyList()
            for (i in 0 until maxOf(a.size, b.size)) {
                val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                if (d != 0) return d > 0
            }
            return false
        }
    }
}
