/*
 * Renders a chat message carrying an AudioRoomAttachment as an image plus a text label, and on tap
 * passes the attachment's room id to enterRoom. The base holder calls inflateContentView to look
 * up both views, then bindContentView to fill them and pick the bubble background; the view fields
 * stay null until inflation, hence the safe calls.
 */
package com.gartemex.siyu.ui.im.session.viewholder

import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.ui.im.session.extension.AudioRoomAttachment
import com.gartemex.siyu.util.enterRoom
import com.facebook.drawee.view.SimpleDraweeView
import com.lihang.R
import com.netease.nim.uikit.business.session.helper.ChatBoxHelper
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nim.uikit.impl.NimUIKitImpl
import splitties.toast.createToast

/**
 * 自定义消息展示区域，在这里解析自定义数据，然后设置给各个控件。
 */
class MsgViewHolderAudioRoom(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    private var name: TextView? = null
    private var icon: SimpleDraweeView? = null

    override fun inflateContentView() {
        icon = findViewById<SimpleDraweeView>(R.id.image)
        name = findViewById<TextView>(R.id.tv_name)
    }

    override fun bindContentView() {
        // Runs before the attachment check, so the bubble background is set even when there is
        // nothing to display.
        layoutByDirection()
        if (message.attachment == null) return
        val attachment = message.attachment as AudioRoomAttachment
        icon?.setImageURI(attachment.image)
        name?.setText(attachment.content)
    }

    override fun onItemClick() {
        super.onItemClick()
        val attachment = message.attachment as AudioRoomAttachment
        val roomId = attachment.roomId
        // An empty room id stops here with a short toast instead of opening a room.
        if(roomId.isEmpty()){
            context.createToast("房间信息错误！无法进入房间", Toast.LENGTH_SHORT).show()
            return
        }
        // Only a BaseActivity host can enter a room; with any other context the tap does nothing
        // further.
        val baseActivity = context as? BaseActivity ?: return
        baseActivity.enterRoom(roomId)
    }

    /**
     * The chat box map's isHave flag decides: when true its resource is used, otherwise received
     * messages get the kit's left bubble and sent ones the right, e.g. a sent message with isHave
     * false gets messageRightBackground.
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

    override fun getContentResId(): Int {
        return com.gartemex.siyu.R.layout.nim_message_item_audio_room
    }
}
