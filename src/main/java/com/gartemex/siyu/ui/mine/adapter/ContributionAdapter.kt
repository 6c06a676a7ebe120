/*
 * Fills a contribution row with the contributor's avatar, nickname, age and gender label, and
 * total amount, in one chained call on the holder.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.ContributionBean
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri

/**
 * @explain:贡献列表适配器
 */
class ContributionAdapter(mDatas: ArrayList<ContributionBean>) :
    BaseAdapter<ContributionBean>(R.layout.item_contribution_info, mDatas) {

    override fun convert(holder: BaseViewHolder, item: ContributionBean) {
        //用户基本信息
        holder.setImageUri(com.gartemex.siyu.R.id.ivHead, item.avatar)
            .setText(com.gartemex.siyu.R.id.tvNick, item.nickName)
            .setAgeGenderVip(
                com.gartemex.siyu.R.id.tvAgeState,
                item.birthday,
                item.gender,
                "",
                ""
            )
            .setText(com.gartemex.siyu.R.id.tvContribution, item.playerMoneyTotal.toString())
    }
}
