/*
 * Requests device identifiers by starting MdidSdkHelper.InitSdk with this object as its listener,
 * then hands the reported oaid to the AppIdsUpdater given at construction. getDeviceIds only logs
 * the integer code that InitSdk returns; the identifier itself arrives later through OnSupport.
 */
package com.gartemex.siyu.util

import android.content.Context
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

class DemoHelper(callback: AppIdsUpdater?) : IIdentifierListener {

    /**
     * 获取oaid信息回调的接口
     */
    interface AppIdsUpdater {
        /**
         * 获取oaid信息
         */
        fun OnIdsAvalid(ids: String?)
    }

    private var listener: AppIdsUpdater? = callback

    /**
     * 初始化sdk获取设备id，结果通过回调返回
     * @param cxt 上下文
     */
    fun getDeviceIds(cxt: Context) {
        try {
            val start = System.currentTimeMillis()
            val result = CallFromReflect(cxt)
            val cost = System.currentTimeMillis() - start
            when (result) {
                1008612 -> {
                }
                1008613 -> {
                }
                1008611 -> {
                }
                1008614 -> {
                }
            }
            Log.d(this.javaClass.simpleName, "return value: $result")
        } catch (e: Exception) {
            // Any exception while starting the SDK is logged and swallowed, so the caller gets
            // neither a callback nor an error.
            Log.d(this.javaClass.simpleName, "error =  $e")
        }
    }

    private fun CallFromReflect(cxt: Context): Int? {
        return MdidSdkHelper.InitSdk(cxt, true, this)
    }

    /**
     * @param isSupport 设备是否支持
     * @param _supplier 获取到的各类型id
     */
    override fun OnSupport(isSupport: Boolean, _supplier: IdSupplier?) {
        // isSupport is not checked. Only a null supplier keeps the oaid, which may itself be null,
        // from reaching the listener.
        if (_supplier == null) {
            return
        }
        val oaid = _supplier.oaid
        listener?.OnIdsAvalid(oaid)
    }
}
