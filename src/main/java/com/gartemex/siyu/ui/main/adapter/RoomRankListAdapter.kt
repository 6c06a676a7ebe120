/*
 * Binds each ranking entry into an item_room_rank_list row showing its position, nickname, avatar
 * and title icon, and for the fortune and like rankings also the formatted total and a label. The
 * caller picks the ranking kind with setType before rows bind. With no kind set, or with any other
 * kind, convert never writes tvNumber or tvName, so those views keep whatever the layout or a
 * recycled row last held.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RankType
import com.gartemex.siyu.ui.base.BaseNotLoadMoreAdapter
import com.gartemex.siyu.ui.main.bean.RankBean
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.setAvatar
import com.gartemex.siyu.util.setImageUri
import java.text.DecimalFormat

class RoomRankListAdapter(mData: ArrayList<RankBean>) :
    BaseNotLoadMoreAdapter<RankBean>(R.layout.item_room_rank_list, mData) {
    /**
     * Stays null until setType is called, and convert compares it on every bind.
     */
    var mytype: RankType? = null
    var df = DecimalFormat("0.0")
    override fun convert(holder: BaseViewHolder, item: RankBean) {
        val formatNumber: String = getGiftNumber(item.numberTotal)
        // The first three ranks are shown separately, so list numbering starts at 4
        holder.setText(R.id.tvSortCode, (4 + holder.adapterPosition - headerLayoutCount).toString())
            .setText(R.id.tvNickname, item.nickName)
            .setAvatar(R.id.imageView, item.avatar, "")
            .setImageUri(R.id.gradeIvList, item.titleIconUrl)
        if (mytype == RankType.fortune) {
            holder.setText(R.id.tvNumber, formatNumber)
            holder.setText(R.id.tvName, "贡献钻石")
        }
        if (mytype == RankType.like) {
            holder.setText(R.id.tvNumber, formatNumber)
            holder.setText(R.id.tvName, "收获心动")
        }
    }

    fun setType(type: RankType) {
        this.mytype = type
    }
}
