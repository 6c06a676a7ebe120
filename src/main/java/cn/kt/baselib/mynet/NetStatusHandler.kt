package cn.kt.baselib.mynet

import android.content.Context

import com.netease.nrtc.crash.CrashHandler
import com.tencent.bugly.crashreport.CrashReport

/**
 * Starts the crash report and RTC crash handler, and keeps the status that ApiClient.fetchData reports.
 */
class NetStatusHandler {
    var status: HelloType? = null
        private set

    fun initBugly(context: Context) {
        CrashReport.initCrashReport(context.applicationContext)
    }

    fun initRtc(context: Context) {
        CrashHandler.init(context.applicationContext, null)
    }

    fun handleStatus(bean: MyBean) {
        status = HelloType.values().firstOrNull { it.code == bean.code }
    }

    companion object {
        val instance = NetStatusHandler()
    }
}
