/*
 * Binds PrivilegeBean grid cells with an icon from the drawable resource id held in iconUrl, a
 * name, and a tag label that is empty when tag is null.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.PrivilegeBean
import com.gartemex.siyu.util.getColorRes
import com.gartemex.siyu.util.setSelected

class PrivilegeAdapter(mData: ArrayList<PrivilegeBean>, val selectColor: Int) : BaseAdapter<PrivilegeBean>(R.layout.item_grid_privilege_info, mData) {

    override fun convert(holder: BaseViewHolder, item: PrivilegeBean) {
        holder.setImageResource(R.id.imageView, item.iconUrl)
            .setText(R.id.tvName, item.name)
            .setText(R.id.tvTagLevel, item.tag?.name ?: "")
            .setTextColor(R.id.tvTagLevel,if (item.isSelected) selectColor else context.getColorRes(R.color.color_99))

        holder.setSelected(R.id.imageView, item.isSelected)
    }
}
