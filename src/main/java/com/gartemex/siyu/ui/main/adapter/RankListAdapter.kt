/*
 * Binds one row of a ranking list: a two-digit index, avatar, name, title icon and signature, an
 * online marker, and a total whose unit depends on rankType.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RankType
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.RankBean
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.setAvatar
import com.gartemex.siyu.util.setImageUri

class RankListAdapter(mData: ArrayList<RankBean>) :
    BaseAdapter<RankBean>(R.layout.item_rank_list, mData) {

    /**
     * convert reads this for every row, so set it before the rows are bound.
     */
    var rankType = RankType.fortune

    override fun convert(holder: BaseViewHolder, item: RankBean) {
        // Header rows are subtracted and 4 is added, so the first data row shows "04". The "%02d"
        // format pads single digits, while 12 stays "12".
        val position = holder.adapterPosition - headerLayoutCount + 4
        var index: String = String.format("%02d", position)
        holder.setText(R.id.tvIndex, index)
            .setText(R.id.tvNickName, item.nickName)
            .setAvatar(
                R.id.ivHead,
                item.avatar,
                ""
            ).setImageUri(R.id.ivNameTag, item.titleIconUrl)
            .setText(R.id.tvSign, item.autograph)
        // The online marker is hidden when roomId is null, empty or "0".
        holder.setGone(R.id.tvOnlineState, item.roomId.isNullOrEmpty() || item.roomId == "0")
        if (rankType == RankType.fortune) {
            holder.setText(R.id.tvNumberTotal, "${getGiftNumber(this, item.numberTotal)}钻石")
        } else {
            holder.setText(R.id.tvNumberTotal, "${getGiftNumber(this, item.numberTotal)}心动值")
        }

    }
}
