/*
 * Ranked list rows showing nickname, avatar and priceQuota. The rank is layoutPosition plus one,
 * so the top row is labeled 1.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.model.GiftPriceBean
import com.gartemex.siyu.util.setAvatar

class GiftPriceAdapter(mData: ArrayList<GiftPriceBean>) :
    BaseAdapter<GiftPriceBean>(
        R.layout.item_audio_room_gift_price,
        mData
    ) {
    override fun convert(holder: BaseViewHolder, item: GiftPriceBean) {
        holder.setText(R.id.tvOnlineName, item.nickName)
            .setText(R.id.tvOnlinePosition, "${(holder.layoutPosition + 1)}")
            .setAvatar(R.id.ivOnlineIcon, item.avatar, "")
            .setText(R.id.tvMicrophoneState, "${item.priceQuota}")
    }
}
