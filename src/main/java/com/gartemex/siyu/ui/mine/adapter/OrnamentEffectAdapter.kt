/*
 * Shows entry-effect OrnamentBeans by handing the whole bean to the row's EnterEffectView through
 * update on every bind. It then sets the title, the validity days such as 3天, and ivBg's selected
 * state from isSelected.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.util.setSelected
import com.gartemex.siyu.view.EnterEffectView

class OrnamentEffectAdapter(mData: ArrayList<OrnamentBean>) : BaseAdapter<OrnamentBean>(R.layout.item_ornament_effect_info, mData) {

    override fun convert(holder: BaseViewHolder, item: OrnamentBean) {
        holder.getView<EnterEffectView>(R.id.enterEffectView).update(item)
        holder.setText(R.id.tvTitle, item.name)
            .setText(R.id.tvTime, "${item.effectiveDay}天")
            .setSelected(R.id.ivBg,item.isSelected)
    }
}
