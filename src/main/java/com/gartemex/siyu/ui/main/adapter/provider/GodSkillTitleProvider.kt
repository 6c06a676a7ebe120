/*
 * Supplies a fixed title row, view type 3, to the skill intro list. The layout carries all of its
 * content, so convert binds nothing and ignores the item.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean

class GodSkillTitleProvider : BaseItemProvider<GodSkillIntroBean>() {

    /**
     * Type 3 sits beside GodCommentProvider's 2, which binds the same GodSkillIntroBean type in
     * the same list.
     */
    override val itemViewType: Int get() {
        return 3
    }

    override val layoutId: Int get() {
        return R.layout.item_god_skill_title_provider
    }

    override fun convert(helper: BaseViewHolder, item: GodSkillIntroBean) {
        // Static layout, nothing to bind
    }


}
