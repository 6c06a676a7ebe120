package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.gartemex.siyu.ui.main.adapter.provider.HomeSearchSkillProvider
import com.gartemex.siyu.ui.main.adapter.provider.HomeSearchTitleProvider
import com.gartemex.siyu.ui.main.adapter.provider.HomeSearchUserProvider
import com.gartemex.siyu.ui.main.bean.HomeSearchResult

/**
 * Builds the search result list from title, skill and user providers. Each row's item type is
 * taken straight from its type field, so that value must match one registered provider's itemType.
 */
class HomeSearchResultAdapter(mData: ArrayList<HomeSearchResult>) :
    BaseProviderMultiAdapter<HomeSearchResult>(mData) {

    init {
        addItemProvider(HomeSearchTitleProvider())
        addItemProvider(HomeSearchSkillProvider())
        addItemProvider(HomeSearchUserProvider())
    }

    override fun getItemType(data: List<HomeSearchResult>, position: Int): Int {
        return data[position].type
    }
}
