package com.gartemex.siyu.ui.main.adapter

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.GameGodListActivity
import com.gartemex.siyu.ui.main.bean.SkillMenuBean
import com.gartemex.siyu.util.fillIntentArguments

/**
 * The "more" page: one section per skill type, its title over a 4-column grid of the type's skills;
 * a skill opens its god list (GameGodListActivity, as the skill grids do).
 */
class SkillMenuAdapter(mData: ArrayList<SkillMenuBean>) :
    BaseAdapter<SkillMenuBean>(R.layout.item_skill_menu, mData) {

    override fun convert(holder: BaseViewHolder, item: SkillMenuBean) {
        holder.setText(R.id.tvTitle, item.title)
        val rv = holder.getView<RecyclerView>(R.id.rvSkill)
        rv.layoutManager = GridLayoutManager(context, 4)
        rv.isNestedScrollingEnabled = false
        val adapter = SkillAdapter(item.skillList)
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(context, GameGodListActivity::class.java)
            fillIntentArguments(intent, arrayOf("data" to item.skillList[position]))
            context.startActivity(intent)
        }
        rv.adapter = adapter
    }
}
