/*
 * Handles a successful take-off request. It clears the cached user's effect, saves the user again,
 * broadcasts a DRESS_ANIMATION_REMOVE local broadcast with the dialog bean's id, and closes the
 * dialog.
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
 * Only helper1 and type1 reach RespSubscriber. showErrorToast decides whether errors are shown as
 * toasts.
 */
class RemoveResponseSubscriber(
        private val showErrorToast: Boolean,
        private val helper: RequestHelper,
        type: Type?,
        helper1: RequestHelper,
        type1: Type?,
        private val dialog: BubbleShowDialog,
) : RespSubscriber<JsonElement>(helper1, type1) {

    override fun onSuccess(o: JsonElement?, s: String?) {
        // If no cached user exists, nothing is saved, but the broadcast is still sent and the
        // dialog still closes.
        dialog.getLoginUserInfo()?.apply {
            effectDescribe = ""
        }?.apply {
            dialog.saveUserInfo(this)
        }
        // The id comes from the dialog's bean, even though the request itself sent a null
        // decorateId.
        dialog.sendLocalBroadcast("com.gartemex.siyu.action.DRESS_ANIMATION_REMOVE", bundleOf("id" to dialog.avatarBean?.id))
        dialog.dismiss()
    }

    override fun showToast(): Boolean {
        return showErrorToast
    }

    override fun onError(i: Int, s: String?) {
        super.onError(i, s)
    }
}
