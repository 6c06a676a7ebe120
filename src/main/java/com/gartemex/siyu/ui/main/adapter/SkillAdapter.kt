/*
 * Binds each skill into an item_skill row, with its name as text and its iconUrl loaded into
 * ivThumb.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.setImageUri

class SkillAdapter(mData: ArrayList<SkillBean>) :
    BaseAdapter<SkillBean>(R.layout.item_skill, mData) {
    override fun convert(holder: BaseViewHolder, item: SkillBean) {
        holder.setText(R.id.tvName, item.name)
            .setImageUri(R.id.ivThumb, item.iconUrl)
    }
}
