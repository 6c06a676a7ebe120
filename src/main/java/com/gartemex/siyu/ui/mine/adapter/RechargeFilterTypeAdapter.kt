/*
 * Binds each filter-type entry to a row of item_filter_type, showing its type name and setting the
 * name view's selected state from the entry's isSelect flag.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.FilterTypeBean
import com.gartemex.siyu.util.setSelected

class RechargeFilterTypeAdapter(mData: MutableList<FilterTypeBean>) : BaseAdapter<FilterTypeBean>(
    R.layout.item_filter_type, mData) {
    override fun convert(holder: BaseViewHolder, item: FilterTypeBean) {
        holder.setText(R.id.tvTypeName, item.typeName).setSelected(R.id.tvTypeName, item.isSelect)
    }
}
