/*
 * Shows a shared user profile card in a chat bubble and opens UserInfoActivity for that user on
 * tap. Avatar, nickname, and an age, gender and badge view are filled from a
 * BusinessCardAttachment. inflateContentView must run before bindContentView so the view fields
 * are set. bindContentView exits early for a message with no attachment, leaving the bubble
 * unstyled.
 */
package com.gartemex.siyu.ui.im.session.viewholder

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.extension.BusinessCardAttachment
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.view.AgeGenderVipView
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.nim.uikit.business.session.helper.ChatBoxHelper
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nim.uikit.impl.NimUIKitImpl
import splitties.toast.createToast

/**
 * 名片 消息
 */
class MsgViewHolderBusinessCard(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    private var user_avatar: SimpleDraweeView? = null
    private var tv_user_name: TextView? = null
    private var tv_gender_age: AgeGenderVipView? = null

    override fun inflateContentView() {
        user_avatar = findViewById<SimpleDraweeView>(R.id.user_avatar)
        tv_user_name = findViewById<TextView>(R.id.tv_user_name)
        tv_gender_age = findViewById<AgeGenderVipView>(R.id.tv_gender_age)
    }

    override fun bindContentView() {
        if (message.attachment == null) return
        layoutByDirection()
        refreshContent()
    }

    /**
     * Background rule: the map-supplied resource wins when isHave is true; otherwise received
     * messages use the left bubble and sent ones the right.
     */
    private fun layoutByDirection() {
        val map = ChatBoxHelper.getInstance().getPrivateMessageBox(message!!)
        val isHave = map["isHave"] as Boolean
        if (isReceivedMessage()) {
            if (isHave) {
                contentContainer?.setBackgroundResource((map["resource"] as Int))
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground)
            }
        } else {
            if (isHave) {
                contentContainer?.setBackgroundResource((map["resource"] as Int))
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageRightBackground)
            }
        }
    }


    private fun refreshContent() {
        val attachment = message.attachment as BusinessCardAttachment
        user_avatar?.setImageURI(attachment.avatar)
        tv_user_name?.text = attachment.userNick

        // Birthday, gender and the two icon urls are handed over together in a single update call
        // rather than set field by field.
        tv_gender_age?.update(attachment.birthday, attachment.gender, attachment.vipIconUrl, attachment.titleIconUrl)


    }

    /**
     * Unlike the audio room holder, this does not call the base click handling first.
     */
    override fun onItemClick() {
        val attachment = message.attachment as BusinessCardAttachment

        // A null or an empty user id shows a toast and stops, so no profile screen opens without
        // an id.
        if (attachment.userId.isNullOrEmpty()){
            context.createToast("用户信息错误！无法查看主页", Toast.LENGTH_SHORT).show()
            return
        }
        // The host context is cast directly to Activity to start the profile screen; the user id
        // travels in the intent under the "id" key.
        val activity = context as Activity
        val intent = Intent(activity, UserInfoActivity::class.java)
        fillIntentArguments(intent, arrayOf("id" to attachment.userId))
        activity.startActivity(intent)
    }

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_business_card
    }


}
