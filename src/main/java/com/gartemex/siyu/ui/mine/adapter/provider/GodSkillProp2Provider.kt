/*
 * Supplies view type 3, a two-text row from item_god_skill_prop_info2. It shows a skill item's
 * name as the title and its raw value string as the value.
 */
package com.gartemex.siyu.ui.mine.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.bean.SkillItemBean

class GodSkillProp2Provider : BaseItemProvider<SkillItemBean>() {

    override val layoutId: Int get() {
        return R.layout.item_god_skill_prop_info2
    }

    override fun convert(helper: BaseViewHolder, data: SkillItemBean) {
        helper.setText(R.id.tvTitle, data.name)
            .setText(R.id.tvValue, data.value)
    }

    override val itemViewType: Int get() {
        return 3
    }
}
