/*
 * Binds each waiting user in the mic queue to a numbered row showing avatar, nickname and age,
 * gender and VIP badges.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri

class MicQueueAdapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_list_mic_queue, mData) {
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        // The let block returns the holder from its final setText, so setAgeGenderVip runs on that
        // same holder; the row number is adapterPosition + 1, so position 0 shows "1".
        holder.setText(R.id.tvNum, "${holder.adapterPosition + 1}").let {
            it.setImageUri(R.id.ivUserIcon, item.avatar)
            it.setText(R.id.tvUserNick, item.nickName)
        }.setAgeGenderVip(R.id.llAgeGender, item.birthday, item.gender, "", "")
    }
}
