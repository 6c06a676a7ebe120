/*
 * Shows a search result for a user: avatar, age, gender and VIP badge, nickname, display ID,
 * online state and follower count. The view type defaults to 1.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.HomeSearchResult
import com.gartemex.siyu.util.setAgeGenderVip
import com.gartemex.siyu.util.setAvatar

class HomeSearchUserProvider(
    private val viewType: Int = 1,
    private val layoutRes: Int = R.layout.item_home_search_result_user
) : BaseItemProvider<HomeSearchResult>() {

    override val itemViewType: Int get() {
        return viewType
    }

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun convert(helper: BaseViewHolder, item: HomeSearchResult) {
        // Every line after the avatar dereferences userBean with !!, so an item without a user
        // throws while binding; only the avatar call tolerates null.
        helper.setAvatar(R.id.avatar, item.userBean?.avatar, "")
            .setAgeGenderVip(R.id.tvAge, item.userBean!!)
            .setText(R.id.tvName, item.userBean!!.nickName)
            .setText(R.id.tvID, "ID ${item.userBean!!.displayId}")
            .setText(R.id.tvTag, item.userBean!!.imState?.value)
            .setText(R.id.tvFansNum, "粉丝数${item.userBean!!.fansNum}")
    }
}
