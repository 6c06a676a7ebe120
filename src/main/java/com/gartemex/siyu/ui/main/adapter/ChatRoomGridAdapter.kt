/*
 * Binds each chat room into a grid cell showing its cover image, people count, type label, room
 * name and host name, plus a lock overlay whose visibility depends on the room state.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RoomState
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.gartemex.siyu.util.setImageUri
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

/**
 * 聊天室Adapter
 */
class ChatRoomGridAdapter(mData: ArrayList<ChatRoomBean>) : BaseAdapter<ChatRoomBean>(R.layout.item_grid_chat_room, mData) {

    override fun convert(holder: BaseViewHolder, item: ChatRoomBean) {
        // BaseViewHolder setters return the holder, so the calls chain; two of these ids come from
        // other modules' R classes.
        holder.setImageUri(com.netease.nim.avchatkit.R.id.imageView, item.listImgUrl)
            .setText(com.shulin.tools.R.id.checkNum, item.peopleNumber)
            .setText(R.id.tv_room_name, item.type?.value)
            .setText(R.id.tv_chat_room_name, item.name)
            .setText(R.id.tv_world, item.hostName)
        // Only OFF shows the lock background and icon; ON and every other state, including null,
        // hide both, which also clears a lock left on a recycled cell.
        when (item.state) {
            RoomState.OFF -> {
                visible(holder.getView(R.id.lock_bg))
                visible(holder.getView(R.id.lock))
            }
            RoomState.ON -> {
                gone(holder.getView(R.id.lock_bg))
                gone(holder.getView(R.id.lock))
            }
            else -> {
                gone(holder.getView(R.id.lock_bg))
                gone(holder.getView(R.id.lock))
            }
        }
    }
}
