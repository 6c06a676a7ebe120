/*
 * Registers the app's custom message parser with the NIM message service, maps each custom
 * attachment class to its UIKit view holder and sets a shared 1:1 customization, then opens
 * ChatActivity for an account. startP2PSession calls init first, so the registrations are in place
 * before a chat opens, and the flag keeps repeated calls from registering twice. The customization
 * is built lazily, and the same instance goes to UIKit and into each chat Intent.
 */
package com.gartemex.siyu.ui.im.session

import android.content.Context
import android.content.Intent
import com.gartemex.siyu.ui.im.session.activity.ChatActivity
import com.gartemex.siyu.ui.im.session.extension.AudioRoomAttachment
import com.gartemex.siyu.ui.im.session.extension.BusinessCardAttachment
import com.gartemex.siyu.ui.im.session.extension.CustomAttachParser
import com.gartemex.siyu.ui.im.session.extension.DynamicAttachment
import com.gartemex.siyu.ui.im.session.extension.GameAttachment
import com.gartemex.siyu.ui.im.session.extension.GiftAttachment
import com.gartemex.siyu.ui.im.session.extension.RedEnvelopeAttachment
import com.gartemex.siyu.ui.im.session.extension.StickerAttachment
import com.gartemex.siyu.ui.im.session.viewholder.MsgViewHolderAudioRoom
import com.gartemex.siyu.ui.im.session.viewholder.MsgViewHolderBusinessCard
import com.gartemex.siyu.ui.im.session.viewholder.MsgViewHolderDynamic
import com.gartemex.siyu.ui.im.session.viewholder.MsgViewHolderGame
import com.gartemex.siyu.ui.im.session.viewholder.MsgViewHolderGift
import com.gartemex.siyu.ui.im.session.viewholder.MsgViewHolderRedEnvelope
import com.gartemex.siyu.ui.im.session.viewholder.MsgViewHolderSticker
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService

/**
 * Opens 1:1 chats (ChatActivity) and sets up what they need once: the parser of the app's custom
 * messages and the view holder of each custom message kind.
 */
object SessionHelper {

    private var initialized = false

    /** The options of every 1:1 chat screen. */
    @get:JvmName("p2pCustomization")
    val p2pCustomization: SessionCustomization by lazy {
        // Every chat starts with stickers on and an empty list of extra actions.
        SessionCustomization().apply {
            withSticker = true
            actions = ArrayList()
        }
    }

    @JvmStatic
    fun getP2pCustomization(): SessionCustomization = p2pCustomization

    @JvmStatic
    fun init() {
        if (initialized) return
        // Set before the registrations, so if one of them throws, later calls still return here
        // without retrying.
        initialized = true
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())
        NimUIKit.setCommonP2PSessionCustomization(p2pCustomization)
        // One line per attachment class; a kind not listed here gets no view holder of its own
        // from this method.
        NimUIKit.registerMsgItemViewHolder(AudioRoomAttachment::class.java, MsgViewHolderAudioRoom::class.java)
        NimUIKit.registerMsgItemViewHolder(BusinessCardAttachment::class.java, MsgViewHolderBusinessCard::class.java)
        NimUIKit.registerMsgItemViewHolder(DynamicAttachment::class.java, MsgViewHolderDynamic::class.java)
        NimUIKit.registerMsgItemViewHolder(GameAttachment::class.java, MsgViewHolderGame::class.java)
        NimUIKit.registerMsgItemViewHolder(GiftAttachment::class.java, MsgViewHolderGift::class.java)
        NimUIKit.registerMsgItemViewHolder(RedEnvelopeAttachment::class.java, MsgViewHolderRedEnvelope::class.java)
        NimUIKit.registerMsgItemViewHolder(StickerAttachment::class.java, MsgViewHolderSticker::class.java)
    }

    /** Opens the 1:1 chat with the IM [account]; nothing happens without one. */
    @JvmStatic
    fun startP2PSession(context: Context?, account: String?) {
        // A null context or a null or empty account returns before init runs.
        if (context == null || account.isNullOrEmpty()) return
        init()
        val intent = Intent(context, ChatActivity::class.java)
        intent.putExtra("account", account)
        intent.putExtra("customization", p2pCustomization)
        // From a non-Activity context such as an Application, the start needs
        // FLAG_ACTIVITY_NEW_TASK; from an Activity the chat joins its task.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
