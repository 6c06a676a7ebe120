/*
 * Shows a search-result row that holds a four-column grid of skills. The view type and layout come
 * from the constructor, so one class can serve several registrations. The grid layout is set up
 * once per holder, while convert attaches a new GameItemAdapter on each bind. Tapping a skill
 * opens GameGodListActivity with that skill.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.app.Activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.GameGodListActivity
import com.gartemex.siyu.ui.main.bean.HomeSearchResult
import com.gartemex.siyu.ui.mine.adapter.GameItemAdapter
import com.gartemex.siyu.util.startActivity

class HomeSearchSkillProvider(
    private val viewType: Int = 0,
    private val layoutRes: Int = R.layout.item_home_search_result_skill
) : BaseItemProvider<HomeSearchResult>() {

    override val itemViewType: Int get() {
        return viewType
    }

    override val layoutId: Int get() {
        return layoutRes
    }

    /**
     * Runs once per created holder, so the grid and its scroll settings are not rebuilt for each
     * item.
     */
    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onViewHolderCreated(viewHolder, viewType)
        val rv = viewHolder.getView<RecyclerView>(R.id.rvSkills)
        rv.setHasFixedSize(true)
        rv.isNestedScrollingEnabled = false
        rv.layoutManager = GridLayoutManager(context, 4)
    }

    override fun convert(helper: BaseViewHolder, item: HomeSearchResult) {
        val rv = helper.getView<RecyclerView>(R.id.rvSkills)
        // skills must be non-null, or the !! throws. The click handler reads the same list by
        // position and passes the skill under the key "data".
        val adapter = GameItemAdapter(item.skills!!, false)
        adapter.setOnItemClickListener { _, _, position ->
            val data = item.skills!![position]
            (context as Activity).startActivity<GameGodListActivity>("data" to data)
        }
        rv.adapter = adapter
    }
}
