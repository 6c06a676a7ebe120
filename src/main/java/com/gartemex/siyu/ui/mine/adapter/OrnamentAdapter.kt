/*
 * Binds each OrnamentBean's image, name and validity in days, e.g. effectiveDay 7 shows 7天.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.util.setAvatar

class OrnamentAdapter(mData: ArrayList<OrnamentBean>) :
    BaseAdapter<OrnamentBean>(R.layout.item_ornament_info, mData) {

    override fun convert(holder: BaseViewHolder, item: OrnamentBean) {
        holder.setAvatar(R.id.ivAvatar, "res:///" + R.mipmap.ic_ornament, item.resourcesUrl)
        holder.setText(R.id.tvName, item.name)
        holder.setText(R.id.tvTime, "${item.effectiveDay}天")
    }
}
