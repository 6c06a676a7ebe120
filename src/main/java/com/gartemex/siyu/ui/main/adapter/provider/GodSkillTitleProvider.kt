package com.gartemex.siyu.ui.main.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean

/**
 * Header row, type 3, in the skill intro list. The layout is static, so the item is ignored.
 */
class GodSkillTitleProvider : BaseItemProvider<GodSkillIntroBean>() {

    override fun getItemViewType(): Int {
        return 3
    }

    override fun getLayoutId(): Int {
        return R.layout.item_god_skill_title_provider
    }

    override fun convert(helper: BaseViewHolder, item: GodSkillIntroBean) {
        // Static layout, nothing to bind
    }


}
