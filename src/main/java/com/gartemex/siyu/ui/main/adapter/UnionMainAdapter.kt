/*
 * Binds each union into a list row with its name, display id and icon, and reports taps on the
 * join button to the host.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UnionBean
import com.gartemex.siyu.util.setAvatar

class UnionMainAdapter(
    mData: MutableList<UnionBean>? = null
) : BaseQuickAdapter<UnionBean, BaseViewHolder>(R.layout.item_list_union_layout, mData) {
    init {
        // Taps on joinTv go to the child click listener, so the host can act on joining per row.
        addChildClickViewIds(R.id.joinTv)
    }

    override fun convert(holder: BaseViewHolder, item: UnionBean) {
        // A null name or showId is shown as empty text rather than "null".
        holder.setText(R.id.tvName, item.name ?: "")
            .setText(R.id.tvIdName, item.showId ?: "")
            .setAvatar(R.id.ivThumb, item.unionIcon, null)
    }
}
