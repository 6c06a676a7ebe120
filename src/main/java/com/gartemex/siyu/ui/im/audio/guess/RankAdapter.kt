/*
 * Binds players to a ranking list, numbering each row from its layout position and showing avatar,
 * score and name.
 */
package com.gartemex.siyu.ui.im.audio.guess

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

class RankAdapter(mData: ArrayList<GuessPeopleBean>) :
        BaseAdapter<GuessPeopleBean>(R.layout.item_game_rank, mData) {

    override fun convert(holder: BaseViewHolder, item: GuessPeopleBean) {
        holder.setImageUri(R.id.ciAvatar, item.avatar)
                .setText(R.id.tvRank, (holder.layoutPosition + 1).toString())
                .setText(R.id.tvFraction, item.integral.toString())
                .setText(R.id.tvName, item.nickName)


        // Positions 0 to 2 (ranks 1 to 3) get the ranking badge; all others reset the background
        // to 0 so a recycled holder drops a badge it showed before.
        if (holder.layoutPosition <= 2) {
            holder.setBackgroundResource(R.id.tvRank, R.mipmap.icon_game_gameover_ranking)
        } else {
            holder.setBackgroundResource(R.id.tvRank, 0)
        }
    }

}
