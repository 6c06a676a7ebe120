/*
 * Binds each GodSkillSettingBean as a row with name, icon, and a price built as money, then 币/,
 * then the charging unit, e.g. 30币/ followed by that unit; tvGo is the only child-click target.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.widget.TextView
import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.util.setImageUri

class GodSkillsAdapter(mData: ArrayList<GodSkillSettingBean>) :
    BaseAdapter<GodSkillSettingBean>(R.layout.item_list_god_skill, mData) {

    init {
        addChildClickViewIds(R.id.tvGo)
    }

    override fun convert(holder: BaseViewHolder, item: GodSkillSettingBean) {
        holder.setText(R.id.tvName, item.skillName)
            .setImageUri(R.id.imageView, item.iconUrl)
            .setText(R.id.tvPrice, "${item.money.format()}币/${item.chargingType?.value}")
            .setGone(R.id.ivMainTag,item.subjectState != StateBoolean.YES)

        // tvGo looks selected only while item.state is SKILL_ON.
        holder.getView<TextView>(R.id.tvGo).isSelected = item.state == SkillState.SKILL_ON
    }
}
