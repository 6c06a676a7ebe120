/*
 * Fills one row per user in a quick-order list in a single chained bind. The row shows the framed
 * avatar, name, age, grade, score and order count, the price per charging unit, and up to three
 * attribute tags.
 */
package com.gartemex.siyu.ui.main.adapter

import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.getAgeAndConstellation
import com.gartemex.siyu.util.setAvatar

class QuickOrderGodAdapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_list_quick_order_god, mData) {
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        holder.setAvatar(R.id.ivHead, item.avatar, item.decorateAvatarUrl)
            .setText(R.id.tvName, item.nickName)
            .setText(R.id.tvAge, item.birthday.getAgeAndConstellation()[0])
            .setText(R.id.btnGrade, item.gradeValue)
            .setText(
                R.id.tvContent,
                "评分:${item.totalScore.format()}  接单量:${item.orderTotal}"
            )
            .setVisible(R.id.ivPlaySound, !item.voiceUrl.isNullOrEmpty())
            .setText(R.id.btnPrice, "${item.money.format()}币/${item.chargingType?.value}")
            .setText(
                R.id.tvTags,
                item.showAttributeList?.take(3)?.joinToString(" ").toString()
            )
            .setVisible(R.id.tvTags, item.showAttributeList?.isNotEmpty() == true)
    }


}
