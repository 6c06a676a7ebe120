/*
 * Binds nearby users into a single-layout list, showing an animated in-room badge for users whose
 * inChatRoom is non-zero.
 */
package com.gartemex.siyu.ui.main.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.NearbyGodBean
import com.gartemex.siyu.util.setImageUri

/**
 * 文件名：HomePageNearbyAdapter
 */
class HomePageNearbyAdapter(mData: ArrayList<NearbyGodBean>) :
    BaseAdapter<NearbyGodBean>(R.layout.item_home_page_nearby, mData) {
    override fun convert(holder: BaseViewHolder, item: NearbyGodBean) {
        holder.setImageUri(R.id.ivIcon, item.avatar)
            .setText(R.id.tvName, item.nickName)
            .setText(R.id.tvSkill, item.skillName)
        // Both branches set ivInRoom, so a recycled row never keeps the badge from an earlier
        // user.
        if (item.inChatRoom != 0) {
            holder.setGone(R.id.ivInRoom,false)
            Glide.with(context).asGif().load(R.drawable.live_stateaudio)
                .into(holder.getView<ImageView>(R.id.ivAnim))
        } else {
            holder.setGone(R.id.ivInRoom,true)
        }
    }
}
