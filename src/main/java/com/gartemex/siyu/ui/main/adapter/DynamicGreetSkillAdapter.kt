/*
 * Binds a user's skill settings into rows showing grade image, skill name, total score, order
 * count, formatted price and a unit label. The edit button is registered as a child click for the
 * host.
 */
package com.gartemex.siyu.ui.main.adapter

import cn.kt.baselib.utils.format

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.util.setImageUri

class DynamicGreetSkillAdapter(mData: ArrayList<GodSkillSettingBean>) :
    BaseAdapter<GodSkillSettingBean>(R.layout.item_dynamic_greet_skill, mData) {

    init {
        addChildClickViewIds(R.id.tvEdit)
    }

    override fun convert(holder: BaseViewHolder, item: GodSkillSettingBean) {
        // The unit label puts "币/" before chargingType's value, so the price and the label read as
        // one rate.
        holder.setImageUri(R.id.ivSkillThumb, item.gradeImgUrl)
            .setText(R.id.tvSkillName, item.skillName)
            .setText(R.id.tvScore, item.totalScore.toString())
            .setText(R.id.tvOrderNumber, item.orderTotal.toString())
            .setText(R.id.tvPrice, item.money.format())
            .setText(R.id.tvChargingType, "币/${item.chargingType?.value}")
    }
}
