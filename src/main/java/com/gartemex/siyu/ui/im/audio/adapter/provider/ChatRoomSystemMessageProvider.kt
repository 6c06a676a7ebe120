/*
 * Shows a system message by writing item.content into tvContent. The layout comes from the app's R
 * class, but the tvContent id comes from the imported cn.kt.baselib R class. View type 6 selects
 * this provider.
 */
package com.gartemex.siyu.ui.im.audio.adapter.provider

import cn.kt.baselib.R

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.im.model.CRMessage

/**
 * 系统消息展示
 */
class ChatRoomSystemMessageProvider : BaseItemProvider<CRMessage>() {

    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        helper.setText(R.id.tvContent,item.content)
    }

    override val itemViewType: Int get() {
        return 6
    }

    override val layoutId: Int get() {
        return com.gartemex.siyu.R.layout.item_list_chat_room_system_message
    }
}
