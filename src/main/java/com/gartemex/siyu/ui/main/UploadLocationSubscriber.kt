/*
 * Receives the location upload reply. A successful result is cast to a local value and nothing
 * else happens, and showToast reports the errorToast flag.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonElement

import java.lang.reflect.Type

class UploadLocationSubscriber(
        private val errorToast: Boolean,
        private val helper: RequestHelper,
        private val type: Type?,
        superHelper: RequestHelper,
        superType: Type?) : RespSubscriber<JsonElement>(superHelper, superType) {

    override fun onSuccess(result: JsonElement?, extra: String?) {
        val jsonElement = result as JsonElement?
    }

    override fun showToast(): Boolean = errorToast
}
