/*
 * Binds each attribute value into a grid tag cell, copying the item's isSelected flag onto the
 * view's selected state, so the cell only changes after the flag is set and the item is re-bound.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.AttrValue2
import com.gartemex.siyu.util.setSelected

class SkillTagAdapter(mData: ArrayList<AttrValue2>) :
    BaseAdapter<AttrValue2>(R.layout.item_grid_skill_tag, mData) {

    override fun convert(holder: BaseViewHolder, item: AttrValue2) {
        holder.setText(R.id.tvContent, item.value)
            .setSelected(R.id.tvContent, item.isSelected)
    }

}
