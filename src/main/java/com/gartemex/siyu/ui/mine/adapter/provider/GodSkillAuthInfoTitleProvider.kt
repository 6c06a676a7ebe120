/*
 * Supplies view type 1, a title row inflated from item_god_skill_auth_info_title. convert binds no
 * data, so the row shows only what the layout itself contains.
 */
package com.gartemex.siyu.ui.mine.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.bean.SkillItemBean

class GodSkillAuthInfoTitleProvider : BaseItemProvider<SkillItemBean>() {

    override val layoutId: Int get() {
        return R.layout.item_god_skill_auth_info_title
    }

    override fun convert(helper: BaseViewHolder, data: SkillItemBean) {

    }

    override val itemViewType: Int get() {
        return 1
    }
}
