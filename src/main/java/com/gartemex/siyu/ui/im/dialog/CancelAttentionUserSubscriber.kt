/*
 * Handles the reply to the unfollow request that AudioRoomUserPageDialog sends. On success it
 * marks the shown user as not followed and restores the follow button's label and white text.
 * Errors use the base RespSubscriber handling, and the caller's flag controls the toast.
 */
package com.gartemex.siyu.ui.im.dialog

import android.graphics.Color
import android.widget.TextView
import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.google.gson.JsonObject
import java.lang.reflect.Type

class CancelAttentionUserSubscriber(private val errorToast: Boolean, helper: RequestHelper, type: Type?,
                                    private val dialogFragment: AudioRoomUserPageDialog,
                                    private val user: UserBean) : RespSubscriber<JsonObject>(helper, type) {

    override fun onSuccess(response: JsonObject?, msg: String?) {
        // The dialog's click handler checks this flag, so after a successful cancel the next tap
        // on the button sends a follow request.
        user.followersState = StateBoolean.NO
        dialogFragment.requireView().findViewById<TextView>(R.id.tvAttention).text = "关注"
        dialogFragment.requireView().findViewById<TextView>(R.id.tvAttention).setTextColor(Color.WHITE)
    }

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }

}
