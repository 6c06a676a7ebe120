/*
 * Renders skill-type tabs where only a selected item shows the viewState indicator and a larger,
 * bold, opaque title, while others get a smaller, normal, translucent title.
 */
package com.gartemex.siyu.ui.main.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.SkillTypeBean

class SkillTypeAdapter(mData: ArrayList<SkillTypeBean>) : BaseAdapter<SkillTypeBean>(R.layout.item_skill_type, mData) {

    override fun convert(holder: BaseViewHolder, item: SkillTypeBean) {
        holder.setText(R.id.tvTitle, item.title)
            .setVisible(R.id.viewState, item.isSelect)
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        // Both branches set size, color and typeface, because a recycled holder otherwise keeps
        // the styling of the item it showed before.
        if (item.isSelect) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
            tvTitle.setTextColor(Color.parseColor("#FF333333"))
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
            // The leading 99 is alpha, about 60 percent of full opacity (153 of 255) on the same
            // gray as the selected title.
            tvTitle.setTextColor(Color.parseColor("#99333333"))
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

}
