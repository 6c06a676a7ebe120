/*
 * Shows each history string as the text of one grid item, with no child click ids registered.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter

class HistoryAdapter(mData:ArrayList<String>) :BaseAdapter<String>(R.layout.item_grid_history, mData){
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvContent,item)
    }
}
