/*
 * Binds each occupation to one text cell showing its name, with the cell's selected state
 * mirroring the bean's isSelected flag so the layout can style chosen entries; the adapter only
 * reads that flag and never changes it.
 */
package com.gartemex.siyu.ui.main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.OccupationBean

/**
 * 职业Adapter
 */
class ChooseOccupationAdapter(mData: ArrayList<OccupationBean>) :
    BaseAdapter<OccupationBean>(R.layout.item_choose_occupation, mData) {

    override fun convert(holder: BaseViewHolder, item: OccupationBean) {
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        tvContent.isSelected = item.isSelected
        tvContent.text = item.name
    }
}
