/*
 * Binds ChatRoomBean rows with cover image, room name and a host label. A lock icon is shown only
 * while the room state is OFF.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.View
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RoomState
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.gartemex.siyu.util.setImageUri

class HallListAdapter(mData:ArrayList<ChatRoomBean>) :BaseAdapter<ChatRoomBean>(R.layout.item_list_hall_room, mData){
    override fun convert(holder: BaseViewHolder, item: ChatRoomBean) {
        holder.setImageUri(R.id.imageView,item.listImgUrl)
            .setText(R.id.tvName,item.name)
            .setText(R.id.tvHost,"主持 : ${item.hostName}")
        // ON and any unlisted state both hide the lock. Each branch sets visibility explicitly, so
        // recycled rows don't keep a stale icon.
        when(item.state){
            RoomState.ON-> holder.getView<View>(R.id.lock).gone()
            RoomState.OFF->holder.getView<View>(R.id.lock).visible()
            else->{
                holder.getView<View>(R.id.lock).gone()
            }
        }
    }
}
