/*
 * Binds ornament entries to rows showing an avatar image, a name, the validity in days and the
 * selection state.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.util.setAvatar
import com.gartemex.siyu.util.setSelected

class UserOrnamentAdapter(mData: ArrayList<OrnamentBean>) : BaseAdapter<OrnamentBean>(
    R.layout.item_user_ornament_info, mData) {
    override fun convert(holder: BaseViewHolder, item: OrnamentBean) {
        // The date text is effectiveDay followed by 天, so 7 shows 7天. rootLayout is marked
        // selected when the item is selected or already used.
        holder.setAvatar(R.id.ivAvatar, "res:///2131623970", item.resourcesUrl)
            .setText(R.id.tvTitle, item.name)
            .setText(R.id.tvDate, "${item.effectiveDay}天")
            .setSelected(R.id.rootLayout, (item.isSelected or item.isUsed))
        holder.setVisible(R.id.tvUsed,item.isUsed)
    }
}
