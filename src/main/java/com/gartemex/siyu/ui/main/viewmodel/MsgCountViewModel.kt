/*
 * Loads the message-centre summary for the logged-in user and works out the total unread count for
 * the bottom badge. On success, mMsgs gets the summary and mUnReadCount gets the NIM chat unread
 * count plus the four server counts. On failure, mUnReadCount still gets the chat count, so the
 * badge never goes missing.
 */
package com.gartemex.siyu.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.MessageCenterBean
import com.gartemex.siyu.util.loginUser
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService

/**
 * The message centre: the counts and newest entries of interactions, system messages, notices and
 * order messages (mMsgs), and the unread total for the bottom menu badge (chat sessions + those counts).
 */
class MsgCountViewModel : ViewModel() {
    /**
     * This holds the summary behind the message-centre entries, with their counts and newest
     * items.
     */
    val mMsgs = MutableLiveData<MessageCenterBean>()
    /**
     * This is the badge total, counting chat sessions and server messages together.
     */
    val mUnReadCount = MutableLiveData<Int>()

    fun loadData(helper: RequestHelper) {
        Api.get().get(MSG_CENTER, mapOf("userId" to loginUser()))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<MessageCenterBean>(helper) {
                override fun onSuccess(data: MessageCenterBean?, msg: String?) {
                    mMsgs.value = data
                    // Null counts are treated as 0. For example, blogNum 2, newsNum null,
                    // noticeNum 1, orderNum 3 and 5 unread chats give 11.
                    mUnReadCount.value = imUnread() + (data?.let {
                        (it.blogNum ?: 0) + (it.newsNum ?: 0) + (it.noticeNum ?: 0) + (it.orderNum ?: 0)
                    } ?: 0)
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // mMsgs keeps its last value here, and only the badge is refreshed.
                    mUnReadCount.value = imUnread()
                }

                // This override returns false.
                override fun showToast() = false
            })
    }

    /**
     * If the NIM service is null, the chat unread count is 0.
     */
    private fun imUnread(): Int =
        NIMClient.getService(MsgService::class.java)?.totalUnreadCount ?: 0

    companion object {
        const val MSG_CENTER = "user/userNotice/appMsg/count"
    }
}
