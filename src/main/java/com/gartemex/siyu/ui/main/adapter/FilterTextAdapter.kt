/*
 * Binds the filter text options in a list, showing each value and its selected state.
 */
package com.gartemex.siyu.ui.main.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.FilterBean

/**
 * 筛选界面Text适配器
 */
class FilterTextAdapter(mData: ArrayList<FilterBean>) :
    BaseAdapter<FilterBean>(R.layout.item_list_filter_text, mData) {

    override fun convert(holder: BaseViewHolder, item: FilterBean) {
        // The last row gets a drawable with rounded bottom corners and all other rows get plain
        // white. Both branches set the background because recycled rows keep their old one.
        if (holder.adapterPosition == data.size - 1) {
            holder.itemView.setBackgroundResource(R.drawable.shape_white_bottom_10r)
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE)
        }
        // The text view id comes from the base library's resources, not this app's R.
        val contentView = holder.getView<TextView>(cn.kt.baselib.R.id.tvContent)
        contentView.text = item.value
        contentView.isSelected = item.isSelected
    }

}
