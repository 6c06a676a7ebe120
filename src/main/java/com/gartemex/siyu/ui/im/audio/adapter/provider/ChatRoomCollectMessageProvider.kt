/*
 * Binds the chat-room prompt that invites the user to collect the room. It shows the message's
 * titleIcon image and wires the collect button. A tap hides that button and then calls collectRoom
 * on the listener set through setOnClickListener, if there is one. Messages reach this provider
 * when their view type is 7.
 */
package com.gartemex.siyu.ui.im.audio.adapter.provider

import android.view.View

import cn.kt.baselib.utils.gone

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.model.CRMessage
import com.gartemex.siyu.util.setImageUri

class ChatRoomCollectMessageProvider : BaseItemProvider<CRMessage>() {
    var listener: CollectMessageClickInterface? = null

    fun setOnClickListener(listener: CollectMessageClickInterface) {
        this.listener = listener
    }

    override val itemViewType: Int get() {
        return 7
    }

    override val layoutId: Int get() {
        return R.layout.item_list_chat_room_collect_message
    }

    override fun convert(helper: BaseViewHolder, item: CRMessage) {
        helper.setImageUri(R.id.ivImage, item.titleIcon)
        helper.getView<View>(R.id.ivCollect).setOnClickListener {
            it.gone()
            listener?.collectRoom()
        }
    }

    interface CollectMessageClickInterface {
        /**
         * 点击 点击收藏
         */
        fun collectRoom()
    }
}
