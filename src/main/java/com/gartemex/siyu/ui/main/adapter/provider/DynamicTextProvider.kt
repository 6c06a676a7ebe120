/*
 * Binds a text-only feed entry as view type 0, filling the same author, skill, price, location,
 * time and counter fields as the image row. It has no nested grid and no per-holder setup, so
 * convert is the whole binding path.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.interval

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected

class DynamicTextProvider : BaseItemProvider<DynamicBean>() {

    /**
     * Type 0 pairs with DynamicImageProvider's 1 for the same DynamicBean feed.
     */
    override val itemViewType: Int get() {
        return 0
    }

    override val layoutId: Int get() {
        return R.layout.item_home_nearby_dynamic_text
    }

    override fun convert(helper: BaseViewHolder, item: DynamicBean) {
        // Unlike the image row, tv_content is never hidden here, so empty content leaves the view
        // visible with no text. Skill and price hide when skillId is null or empty, and both
        // location views hide when address is null or empty.
        helper.setText(R.id.tv_content, item.content)
            .setImageUri(R.id.iv_avatar, item.userAvatar)
            .setAgeGenderVip(
                R.id.tvAge, item.birthday, item.sex, item.vipIconUrl, item.titleIconUrl
            )
            .setText(R.id.tv_nickname, item.userNickName)
            .setText(R.id.tv_skill, item.skillName)
            .setText(
                R.id.tv_price, "${item.money.format()}币/${item.chargingType?.value}"
            )
            .setGone(R.id.tv_skill, item.skillId.isNullOrEmpty())
            .setGone(R.id.tv_price, item.skillId.isNullOrEmpty())
            .setGone(R.id.location_view, item.address?.isEmpty() ?: true)
            .setGone(R.id.tv_location, item.address?.isEmpty() ?: true)
            .setText(R.id.tv_location, item.distanceStr)
            .setText(R.id.tv_time, item.createTime?.interval())
            .setSelected(R.id.tv_like, item.give == StateBoolean.YES)
            .setText(R.id.tv_like, item.giveShow)
            .setText(R.id.tv_comment, item.commentShow)
            .setText(R.id.tv_reward, item.rewardShow)
    }
}
