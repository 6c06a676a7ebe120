/*
 * Shows a search-result section title by putting the item's name into tvContent. The view type
 * defaults to 2 and the layout to the title row, and both can be overridden.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.HomeSearchResult

class HomeSearchTitleProvider(
    private val viewType: Int = 2,
    private val layoutRes: Int = R.layout.item_home_search_result_title
) : BaseItemProvider<HomeSearchResult>() {

    override val itemViewType: Int get() {
        return viewType
    }

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun convert(helper: BaseViewHolder, item: HomeSearchResult) {
        helper.setText(R.id.tvContent, item.name)
    }
}
