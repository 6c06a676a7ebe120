/*
 * Extends the chat message screen with gift sending, a voice-clip preview before sending, and a
 * gate on outgoing messages. It shares ChatViewModel with its host activity and, once the activity
 * is created, listens to its reward result, turning a successful reward into a custom gift
 * message. Every send made by this class, including audio and gifts, goes through the overridden
 * sendMessage, which checks the shieldState last set through updateState.
 */
package com.gartemex.siyu.ui.im.session

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.dialog.AuditionDialog
import com.gartemex.siyu.ui.im.dialog.ChatGiftFragment
import com.gartemex.siyu.ui.im.session.extension.GiftAttachment
import com.gartemex.siyu.ui.im.session.view_model.ChatViewModel
import com.gartemex.siyu.util.getLoginUserInfo
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nimlib.sdk.media.record.RecordType
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File
import splitties.toast.toast

class MessageFragmentEx : MessageFragment() {
    private lateinit var giftBtn: View
    private lateinit var giftLayout: View

    /**
     * Scoped to the activity, so fragments of the same activity share one instance; activity!!
     * throws if this is first read while the fragment is detached.
     */
    private val mChatViewModel by lazy {
        ViewModelProvider(activity!!).get(ChatViewModel::class.java)
    }

    //用户是否开启了拦截未认证用户的聊天消息
    private var shieldState = "OFF"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        giftBtn = findView<View>(R.id.gift_button)
        giftLayout = findView<View>(R.id.giftLayout)
        giftBtn.setOnClickListener {
            inputPanel.toggleGiftLayout()
        }
        // Only SUCCESS carrying a gift is acted on; TOAST results are ignored here.
        mChatViewModel.rewardResult.observe(viewLifecycleOwner, {
            when (it) {
                ChatViewModel.RewardAction.SUCCESS -> {
                    it.gift?.let {
                        reward(it)
                    }
                }
                else -> {
                }
            }
        })
    }


    override fun showAuditionDialog(file: File, length: Long, type: RecordType) {
        val dialog = AuditionDialog()
        dialog.arguments = bundleOf("file" to file, "length" to length, "type" to type)
        dialog.setDialogListener { action, data ->
            when (action) {
                // Action 1 sends the recorded file as an audio message; any other action does
                // nothing.
                1 -> {
                    //发送音频
                    val message = MessageBuilder.createAudioMessage(
                        sessionId,
                        sessionType,
                        file,
                        length
                    )
                    sendMessage(message)
                }
                else -> {
                }
            }
        }
        dialog.show(childFragmentManager, "ad")
    }

    fun reloadMsg() {
        messageListPanel.reloadMessageList()
    }

    fun updateState(shieldState: String) {
        this.shieldState = shieldState
    }

    override fun initGiftLayout(container: Int) {
        super.initGiftLayout(container)
        val fragment = ChatGiftFragment()
        // Unlike commit, commitAllowingStateLoss does not throw if the fragment state has already
        // been saved.
        childFragmentManager.beginTransaction()
            .replace(container, fragment, "gift")
            .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
        return
    }

    private fun reward(gift: GiftBean) {
        // A missing name becomes empty and the price becomes text, so a priceQuota of 10 is sent
        // as "10".
        val customAttachment = GiftAttachment(
            gift.name ?: "",
            gift.showImg,
            gift.effectImg, "${gift.priceQuota}"
        )
        val message =
            MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, customAttachment)
        sendMessage(message)
        return
    }

    override fun sendMessage(message: IMMessage): Boolean {
        // When the other side has shielding on, only a login user whose identityApplyState is "2"
        // may send; anyone else gets a toast and false comes back without sending.
        return if (shieldState == "ON") {
            val info = getLoginUserInfo()
            if (info?.identityApplyState == "2") {
                super.sendMessage(message)
            } else {
                toast("对方开启了不接受未认证用户聊天消息")
                false
            }
        } else {
            super.sendMessage(message)
        }
    }
}
