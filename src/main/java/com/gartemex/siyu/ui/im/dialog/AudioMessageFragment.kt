/*
 * Adds a gift panel, recorded-audio preview and a shield check to the NIM chat message fragment.
 * The gift button toggles the input panel's gift layout, which hosts a ChatGiftFragment. When the
 * shared ChatViewModel reports a successful reward, that gift is sent as a custom message. Audio,
 * gift and other sends all go through the overridden sendMessage, so the state set by updateState
 * gates every one of them.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.dialog.AuditionDialog
import com.gartemex.siyu.ui.im.session.extension.GiftAttachment
import com.gartemex.siyu.ui.im.session.view_model.ChatViewModel
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.sendLocalBroadcast
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nimlib.sdk.media.record.RecordType
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import splitties.toast.toast
import java.io.File

class AudioMessageFragment : MessageFragment() {

    /**
     * The ViewModel is scoped to the host activity, so it is shared with other fragments there. It
     * needs the fragment to be attached.
     */
    private val mChatViewModel: ChatViewModel by lazy {
        ViewModelProvider(activity!!).get(ChatViewModel::class.java)
    }
    private lateinit var giftBtn: View
    private lateinit var giftLayout: View

    /**
     * Only "ON" turns on the identity check in sendMessage; any other value lets messages through.
     */
    private var shieldState = "OFF"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        giftBtn = findView(R.id.gift_button)
        giftLayout = findView(R.id.giftLayout)

        giftBtn.setOnClickListener {
            inputPanel.toggleGiftLayout()
        }
        // Other actions, or SUCCESS with a null gift, send nothing.
        mChatViewModel.rewardResult.observe(viewLifecycleOwner, { action ->
            if (action == ChatViewModel.RewardAction.SUCCESS) action.gift?.let { reward(it) }
        })
    }

    override fun onInputPanelExpand() {
        super.onInputPanelExpand()
        sendLocalBroadcast("InputPanelExpand")
    }

    override fun showAuditionDialog(file: File, length: Long, type: RecordType) {
        val audioDialog = AuditionDialog()
        audioDialog.arguments = bundleOf("file" to file, "length" to length, "type" to type)
        // Only action 1 sends. The message uses the recorded file and length, not the dialog's
        // returned type.
        audioDialog.setDialogListener { action, type1 ->
            if (action == 1) {
                val audioMessage = MessageBuilder.createAudioMessage(sessionId, sessionType, file, length)
                sendMessage(audioMessage)
            }
        }
        audioDialog.show(childFragmentManager, "ad")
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
        childFragmentManager
            .beginTransaction()
            .replace(container, fragment, "gift")
            .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
    }

    private fun reward(gift: GiftBean) {
        val id = gift.name
        // A null gift name becomes an empty string so the attachment always gets a non-null value.
        val replaceRule = if (id == null) "" else id
        val gifAttachment = GiftAttachment(replaceRule, gift.showImg, gift.effectImg, gift.priceQuota.toString())
        val gifMessage = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, gifAttachment)
        sendMessage(gifMessage)
    }

    override fun sendMessage(message: IMMessage): Boolean {
        if (shieldState == "ON") {
            val userBean = getLoginUserInfo()
            // When shielded, only a logged-in user whose identityApplyState is "2" can send. A
            // null user fails this check, so the message is dropped with a toast and false is
            // returned.
            return if (userBean?.identityApplyState == "2") {
                super.sendMessage(message)
            } else {
                toast("\u5bf9\u65b9\u5f00\u542f\u4e86\u4e0d\u63a5\u53d7\u672a\u8ba4\u8bc1\u7528\u6237\u804a\u5929\u6d88\u606f")
                false
            }
        }
        return super.sendMessage(message)
    }

    fun scrollToBottom() {
        messageListPanel?.scrollToBottom()
    }

}
