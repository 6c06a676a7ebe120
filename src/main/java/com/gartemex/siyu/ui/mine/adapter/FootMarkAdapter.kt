/*
 * Binds a footprint entry for a user: nickname, avatar, age and gender label, a visit summary and
 * a converted time, all set through one chain on the holder.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri

/**
 * @explain:足迹适配器
 */
class FootMarkAdapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_list_foot_mark, mData) {

    override fun convert(holder: BaseViewHolder, item: UserBean) {
        holder.setText(com.gartemex.siyu.R.id.tvNick, item.nickName)
            .setImageUri(com.gartemex.siyu.R.id.ivHead, item.avatar)
            .setAgeGenderVip(com.gartemex.siyu.R.id.tvAgeState, item)
            .setText(
                com.gartemex.siyu.R.id.tvDesc1,
                "访问了他的" + item.footValueStr + "等"
            )
            .setText(com.gartemex.siyu.R.id.tvTime, item.convertTime())
    }
}
