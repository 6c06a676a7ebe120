/*
 * Binds a user row with avatar and decoration, nickname, age, level, order count, online-state
 * text and a price per charging unit.
 */
package com.gartemex.siyu.ui.main.adapter

import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.getAgeAndConstellation
import com.gartemex.siyu.util.setAvatar
import com.gartemex.siyu.util.setSelected

class GodList2Adapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_list_god_info2, mData) {
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        // Only the first element of the result is shown; an empty result leaves the age text
        // blank.
        val calculateUserAge = getAgeAndConstellation(item.birthday)
        // The age view is selected only for female users, so its state-based styling can differ by
        // gender.
        holder.setAvatar(R.id.img_avatar,item.avatar,item.decorateAvatarUrl)
            .setText(R.id.tvName,item.nickName)
            .setText(R.id.tvAge,if(calculateUserAge.isNotEmpty()) calculateUserAge[0] else "").setSelected(R.id.tvAge,item.gender == Gender.FEMALE)
            .setText(R.id.tvLevel,item.gradeValue.toString())
            .setText(R.id.tvJdNumber,"接单" + item.orderTotal.toString() + "次")
            .setText(R.id.tvIsOn,item.imState?.value)
            .setText(R.id.tvPrice,"${item.money.format()}币/${item.chargingType?.value}")
    }
}
