/*
 * Binds recommended chat rooms into a single-layout list: cover, heat, name, host and an
 * always-animated GIF, plus a lock overlay driven by the room state.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.View
import android.widget.ImageView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RoomState
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.gartemex.siyu.util.setImageUri

/**
 * 文件名：HomePageRecommendAdapter
 */
class HomePageRecommendAdapter(mData: ArrayList<ChatRoomBean>) :
    BaseAdapter<ChatRoomBean>(R.layout.item_home_page_recommend, mData) {
    override fun convert(holder: BaseViewHolder, item: ChatRoomBean) {
        holder.setImageUri(R.id.ivIcon, item.listImgUrl)
            .setText(R.id.tvHeat, item.peopleNumber)
            .setText(R.id.tvRoomTips, item.name.toString())
            .setText(R.id.tvRoomHost, item.hostName)
        Glide.with(context)
            .asGif()
            .load(R.drawable.live_stateaudio)
            .into(holder.getView<ImageView>(R.id.ivAnim))
        // Only RoomState.OFF shows the lock overlay. ON and any other state hide it. Because rows
        // are recycled, both views are set on every bind.
        when (item.state) {

            RoomState.ON -> {
                holder.getView<View>(R.id.lock_bg).gone()
                holder.getView<View>(R.id.lock).gone()
            }
            RoomState.OFF -> {
                holder.getView<View>(R.id.lock_bg).visible()
                holder.getView<View>(R.id.lock).visible()
            }
            else -> {
                holder.getView<View>(R.id.lock_bg).gone()
                holder.getView<View>(R.id.lock).gone()
            }
        }
    }
}
