/*
 * Lists a god's skills with name, icon and a state toggle. The toggle's selected look follows
 * subjectState, and taps on it go to the host through child clicks.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.util.setImageUri

class GodMainSkillSettingAdapter(mData: ArrayList<GodSkillSettingBean>) :
    BaseAdapter<GodSkillSettingBean>(
        R.layout.item_list_god_main_skill_setting, mData
    ) {

    init {
        // tvState taps reach the child-click listener, where the host can react to the toggle.
        addChildClickViewIds(R.id.tvState)
    }

    override fun convert(holder: BaseViewHolder, item: GodSkillSettingBean) {
        holder.setText(com.gartemex.siyu.R.id.tvTitle, item.skillName)
            .setImageUri(com.netease.nim.avchatkit.R.id.imageView, item.iconUrl)
        val tvState = holder.getView<TextView>(com.gartemex.siyu.R.id.tvState)
        // Selected only when subjectState is YES. It is set on every bind, so reused rows reflect
        // the current item.
        tvState.isSelected = item.subjectState == StateBoolean.YES
    }

}
