/*
 * Handles the publish reply. On success, it returns the created DynamicBean to the calling screen
 * as the "data" extra with RESULT_OK and closes PublishDynamicActivity. showToast reports the
 * errorToast flag given at construction.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.content.Intent

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.DynamicBean

import java.io.Serializable
import java.lang.reflect.Type

class PublishSubscriber(
        private val errorToast: Boolean,
        private val helper: RequestHelper,
        private val type: Type?,
        superHelper: RequestHelper,
        superType: Type?,
        private val activity: PublishDynamicActivity) : RespSubscriber<DynamicBean>(superHelper, superType) {

    override fun onSuccess(result: DynamicBean?, extra: String?) {
        val dynamicBean = result as DynamicBean?
        val intent = Intent()
        // A null result still gives RESULT_OK, with a null "data" extra.
        intent.putExtra("data", dynamicBean as Serializable?)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    override fun showToast(): Boolean = errorToast
}
