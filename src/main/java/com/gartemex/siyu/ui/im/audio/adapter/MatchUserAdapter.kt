/*
 * Lists published matches as pairs: the male user's nick goes in the first name view and the
 * female user's in the second. A missing side passes null text.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.model.MatchInfo

class MatchUserAdapter(mData: ArrayList<MatchInfo>) :
    BaseAdapter<MatchInfo>(R.layout.item_list_match_info, mData) {

    override fun convert(holder: BaseViewHolder, item: MatchInfo) {
        holder.setText(R.id.tvName1, item.maleUserVo?.nick)
            .setText(R.id.tvName2, item.femaleUserVo?.nick)
    }
}
