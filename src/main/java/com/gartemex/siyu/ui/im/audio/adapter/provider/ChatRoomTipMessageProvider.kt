/*
 * Binds tip rows (view type 1) in the chat-room list. The message content goes through
 * getHtmlString and is rendered as HTML into tvContent.
 */
package com.gartemex.siyu.ui.im.audio.adapter.provider

import android.text.Html

import cn.kt.baselib.R

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.im.model.CRMessage
import com.gartemex.siyu.util.getHtmlString

class ChatRoomTipMessageProvider : BaseItemProvider<CRMessage>() {

    override val layoutId: Int get() = com.gartemex.siyu.R.layout.item_list_chat_room_tip_message

    override val itemViewType: Int get() = 1

    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        // tvContent is taken from baselib's R, not the app's R.
        helper.setText(R.id.tvContent, Html.fromHtml(getHtmlString(item.content)))
    }
}
