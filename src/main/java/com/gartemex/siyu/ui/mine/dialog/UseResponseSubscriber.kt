/*
 * Handles a successful wear request. It copies the bean's resource URL into the cached user's
 * effectDescribe, saves the user, broadcasts DRESS_ANIMATION_USE with the bean's id, and closes
 * the dialog.
 */
package com.gartemex.siyu.ui.mine.dialog

import androidx.core.os.bundleOf

import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.saveUserInfo
import com.gartemex.siyu.util.sendLocalBroadcast
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * Only helper1 and type1 are passed to RespSubscriber. showErrorToast controls whether errors
 * appear as toasts.
 */
class UseResponseSubscriber(
    private val showErrorToast: Boolean,
    private val helper: RequestHelper,
    type: Type?,
    helper1: RequestHelper,
    type1: Type?,
    private val dialog: BubbleShowDialog,
) : RespSubscriber<JsonElement>(helper1, type1) {

    override fun onSuccess(o: JsonElement?, s: String?) {
        dialog.getLoginUserInfo()?.apply {
            // A missing bean or URL stores an empty string, which is the same value the remove
            // path writes.
            effectDescribe = dialog.avatarBean?.resourcesUrl ?: ""
        }?.apply {
            // The save runs only when a cached user exists; the broadcast and dismiss below run in
            // either case.
            dialog.saveUserInfo(this)
        }
        dialog.sendLocalBroadcast(
            "com.gartemex.siyu.action.DRESS_ANIMATION_USE",
            bundleOf("id" to dialog.avatarBean?.id)
        )
        dialog.dismiss()
    }

    override fun showToast(): Boolean {
        return showErrorToast
    }

    override fun onError(i: Int, s: String?) {
        super.onError(i, s)
    }
}
