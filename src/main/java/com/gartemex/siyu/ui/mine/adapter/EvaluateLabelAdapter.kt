/*
 * Shows each evaluation label's name and marks the text view selected from the item's isSelected
 * flag.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.EvaluateLabel
import com.gartemex.siyu.util.setSelected

class EvaluateLabelAdapter(mData: ArrayList<EvaluateLabel>) :
    BaseAdapter<EvaluateLabel>(R.layout.item_grid_evaluate_label, mData) {

    override fun convert(holder: BaseViewHolder, item: EvaluateLabel) {
        // Setting the selected state on every bind, true or false, stops a reused row from keeping
        // another label's selection.
        holder.setText(cn.kt.baselib.R.id.tvContent, item.name)
            .setSelected(cn.kt.baselib.R.id.tvContent, item.isSelected)
    }

}
