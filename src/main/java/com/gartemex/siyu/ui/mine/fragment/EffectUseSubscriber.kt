/*
 * Handles a successful response to the request that equips or removes an entrance effect. It
 * writes the result back into MyEnterEffectFragment: the equipped id, the footer button label, the
 * item's isUsed flag and the tvEmpty hint.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.widget.TextView

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.google.gson.JsonElement

import java.lang.reflect.Type

class EffectUseSubscriber(
    val errorToast: Boolean,
    helper: RequestHelper,
    type: Type?,
    private val fragment: MyEnterEffectFragment,
    private val id: String?,
    private val bean: OrnamentBean
) : RespSubscriber<JsonElement>(helper, type) {
    override fun onSuccess(t: JsonElement?, msg: String?) {
        // A null or empty id means the request went out without decorateId, which is a removal.
        // The fragment's equipped id is cleared and the button goes back to "立即使用".
        if(id.isNullOrEmpty()) {
            fragment.mDecorateEffectId = ""
            //卸下装扮
            fragment.tvGet?.text = "立即使用"
            bean.isUsed = false
            fragment.requireView().findViewById<TextView>(R.id.tvEmpty).visible()
        } else {
            fragment.mDecorateEffectId = id
            fragment.tvGet?.text = "卸下装扮"
            bean.isUsed = true
            fragment.requireView().findViewById<TextView>(R.id.tvEmpty).gone()
        }
        // A full refresh is needed so the list redraws the changed isUsed flag.
        fragment.adapter.notifyDataSetChanged()
    }

    /**
     * Whether failures show a toast comes from the constructor flag; userEffect passes true.
     */
    override fun showToast() = errorToast
}
