package com.gartemex.siyu.ui.main

import android.view.View

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * Answer to accepting a pushed order from the global order box (GlobalBulletBoxClickListener,
 * passed as listener and source): once accepted, the box on the main screen closes.
 */
class GlobalBulletBoxSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    helper1: RequestHelper, type1: Type?,
    private val listener: GlobalBulletBoxClickListener,
    private val source: View.OnClickListener
) : RespSubscriber<JsonElement>(helper1, type1)
{
    override fun onSuccess(data: JsonElement?, message: String?)
    {
        (helper as? MainActivity)?.globleDialog?.dismiss()
    }

    override fun showToast() = errorToast
}
