/*
 * Lists visitors as UserBean rows showing nickname, avatar, the age, gender and VIP view filled by
 * setAgeGenderVip from the whole bean, a visited line built from footValueStr, and the time string
 * returned by convertTime.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri

class RecentlyVisitorAdapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_list_recently_visitor, mData) {

    override fun convert(holder: BaseViewHolder, item: UserBean) {
        holder.setText(R.id.tvName, item.nickName)
        holder.setImageUri(R.id.ivAvatar, item.avatar)
        holder.setAgeGenderVip(R.id.tvAgeGenderVip, item)
        holder.setText(R.id.tvVisited, "访问了您的${item.footValueStr}等")
        holder.setText(R.id.tvTime, item.convertTime())

    }
}
