/*
 * Handles the gift reward request; on success it posts SUCCESS carrying the rewarded gift, which
 * the message fragment observes and sends as a chat message.
 */
package com.gartemex.siyu.ui.im.session.view_model

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import java.lang.reflect.Type

class ChatViewModelRewardSubscriber(
    private val errorToast: Boolean,
    helper: RequestHelper?,
    type: Type?,
    private val model: ChatViewModel,
    private val gift: GiftBean
) :
    RespSubscriber<DynamicDetailBean>(helper!!, type) {
    /**
     * Whether request errors are toasted is set by the caller.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onSuccess(data: DynamicDetailBean?, msg: String?) {
        model.rewardGiftResult.value = ChatViewModel.RewardAction.SUCCESS.also {
            it.gift = gift
        }
    }
}
