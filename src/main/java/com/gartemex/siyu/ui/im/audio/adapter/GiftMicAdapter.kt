/*
 * Grid adapter for choosing gift recipients from the room queue. It draws each seat's avatar, its
 * selected state and a seat label.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected

class GiftMicAdapter(mData: ArrayList<QueueInfo>) :
    BaseAdapter<QueueInfo>(R.layout.item_grid_gift_queue, mData) {
    var roomType: String = ""

    override fun convert(holder: BaseViewHolder, item: QueueInfo) {
        val queueMember = item.queueMember
        holder
            .setImageUri(R.id.ivHead, queueMember?.avatar)
            .setSelected(R.id.ivHead, item.isSelected)
            .setSelected(R.id.tvQueue, item.isSelected)
        // Index -4 shows the member's nick instead of a seat name.
        if (item.index == -4) {
            holder.setText(R.id.tvQueue, queueMember?.nick)
        } else {
            holder.setText(R.id.tvQueue, convertIndex(item.index))
        }
    }

    private fun convertIndex(index: Int): String {
        return when (index) {
            -2 -> "老板"
            -1 -> "主持"
            -3 -> "厅主"
            in 0..7 -> {
                // For these three room types the labels start at 2, so index 0 shows 2麦; other
                // types start at 1. Indices -1 to -3 map to fixed role names, and any other index
                // outside 0..7 gives an empty label.
                if (roomType == ChatRoomType.EMOTION.value
                    || roomType == ChatRoomType.SONG.value || roomType == ChatRoomType.ENTERTAINMENT.value
                ) {
                    return arrayOf("2麦", "3麦", "4麦", "5麦", "6麦", "7麦", "8麦", "9麦")[index]
                } else {
                    return arrayOf("1麦", "2麦", "3麦", "4麦", "5麦", "6麦", "7麦", "8麦")[index]
                }
            }
            else -> ""
        }
    }
}
