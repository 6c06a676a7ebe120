/*
 * Lists skills by name, each with a tvGo toggle whose selected state mirrors item.isSelected.
 * Tapping tvGo is delivered as a child click, and its look only changes after the data changes and
 * the row is rebound.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean

class GodSkillSettingAdapter(mData: ArrayList<GodSkillSettingBean>) :
    BaseAdapter<GodSkillSettingBean>(R.layout.item_list_god_skill_setting, mData) {

    init {
        addChildClickViewIds(R.id.tvGo)
    }

    override fun convert(holder: BaseViewHolder, item: GodSkillSettingBean) {
        holder.setText(R.id.tvName, item.skillName)

        holder.getView<TextView>(R.id.tvGo).isSelected = item.isSelected
    }
}
