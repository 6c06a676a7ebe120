/*
 * Handles a successful like toggle. When given a comment and its list position, it flips that
 * comment's give flag, adjusts giveNum locally and redraws only that row. When the comment is
 * null, it reloads the detail through getData. In both cases it then broadcasts typeMode on the
 * text_item_like event channel.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.CommentBean
import com.google.gson.JsonElement
import com.jeremyliao.liveeventbus.LiveEventBus
import java.lang.reflect.Type

class DynamicTextDetailActivityLikeDynamicSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper,
    type: Type,
    private val activity:DynamicTextDetailActivity,
    private val commentBean:CommentBean?,
    private val position:Int
): RespSubscriber(helper, type) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onSuccess(response: Any, message: String) {
        val resp = response as JsonElement
        commentBean?.apply {
            // The toggle is based on the current local state. For example, give YES with giveNum 3
            // becomes NO with 2, and give NO with giveNum 3 becomes YES with 4. A null giveNum
            // counts as 0.
            if (give == StateBoolean.YES) {
                this.give = StateBoolean.NO
                this.giveNum = (this.giveNum ?: 0) - 1
            } else {
                this.give = StateBoolean.YES
                this.giveNum = (this.giveNum ?: 0) + 1
            }
            activity.adapter.notifyItemChanged(position)
        }?:activity.getData()

        // Sent on both paths, with the activity's typeMode as the payload.
        LiveEventBus.get("text_item_like")
            .broadcast(activity.typeMode)
    }

    override fun onError(code: Int, error: String) {
        super.onError(code, error)
    }
}
