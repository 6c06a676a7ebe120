package cn.kt.baselib

import android.content.Context

import okhttp3.Interceptor

// Logging hooks; all of them are currently no-ops.
object LoggerHelper {

    /**
     * Always null, so callers never get an interceptor from here.
     */
    val loggingInterceptor: Interceptor? = null

    fun init(context: Context) {
    }

    fun setLog(msg: Any?) {
    }
}
