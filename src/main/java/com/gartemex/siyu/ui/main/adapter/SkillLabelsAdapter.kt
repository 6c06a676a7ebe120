/*
 * Binds each skill label into a grid cell that shows the label and its count.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.SkillLabel
import com.gartemex.siyu.util.setSelected

class SkillLabelsAdapter(mData: ArrayList<SkillLabel>) :
    BaseAdapter<SkillLabel>(R.layout.item_grid_skill_label, mData) {

    override fun convert(holder: BaseViewHolder, item: SkillLabel) {
        // For example, label "A" with count 3 reads "A(3)"; every cell is marked selected
        // regardless of the item.
        holder.setText(R.id.tvContent, item.lable + "(" + item.count + ")")
            .setSelected(R.id.tvContent, true)
    }
}
