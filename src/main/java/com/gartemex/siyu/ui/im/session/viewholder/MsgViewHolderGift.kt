/*
 * Shows a gift message: the gift image loads from the attachment's image URI, and a caption names
 * the gift. The caption is worded from the receiver's side for incoming messages and from the
 * sender's side for outgoing ones. The bubble background is set first, either from ChatBoxHelper's
 * custom box or from the kit's left or right default.
 */
package com.gartemex.siyu.ui.im.session.viewholder

import android.widget.TextView

import com.gartemex.siyu.ui.im.session.extension.GiftAttachment
import com.facebook.drawee.view.SimpleDraweeView
import com.lihang.R
import com.netease.nim.uikit.business.session.helper.ChatBoxHelper
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nim.uikit.impl.NimUIKitImpl

/**
 * <b>Introduce:</b> 礼物消息UI
 */
class MsgViewHolderGift(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {

    private var imageView: SimpleDraweeView? = null
    private var tvName: TextView? = null

    override fun inflateContentView() {
        imageView = findViewById(R.id.image)
        tvName = findViewById(R.id.tv_name)
    }

    override fun bindContentView() {
        // Runs before the null check, so the bubble is styled even when the attachment is missing
        // and the image and caption keep their previous content.
        layoutDirection()
        if (message.attachment == null) return
        val giftAttachment = message.attachment as GiftAttachment
        imageView?.setImageURI(giftAttachment.image)
        // An incoming gift reads as the peer giving you the named gift; an outgoing one reads as
        // you sending it to the peer.
        if (isReceivedMessage()) {
            tvName?.text = "对方赠送您一个" + giftAttachment.name
        } else {
            tvName?.text = "您送给对方一个" + giftAttachment.name
        }
    }

    override fun getContentResId(): Int {
        return com.gartemex.siyu.R.layout.nim_message_item_gift
    }

    private fun layoutDirection() {
        val dataMap = ChatBoxHelper.getInstance().getPrivateMessageBox(message)
        // The casts throw if "isHave" is missing or not a Boolean, or if "resource" is not an Int
        // when isHave is true.
        val isHave = dataMap["isHave"] as Boolean
        if (isReceivedMessage()) {
            if (isHave) {
                val resource = dataMap["resource"] as Int
                contentContainer?.setBackgroundResource(resource)
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground)
            }
        } else {
            if (isHave) {
                val resource = dataMap["resource"] as Int
                contentContainer?.setBackgroundResource(resource)
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageRightBackground)
            }
        }
    }
}
