/*
 * Supplies view type 0, a title/value row whose value lists a skill item's selected options.
 */
package com.gartemex.siyu.ui.mine.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.mine.bean.SkillItemBean

class GodSkillPropProvider : BaseItemProvider<SkillItemBean>() {

    override val layoutId: Int get() {
        return R.layout.item_god_skill_prop_info
    }

    override fun convert(helper: BaseViewHolder, item: SkillItemBean) {

        val isEmpty = item.valueVos.isNullOrEmpty()
        var value = ""

        // Only options with selectState YES are kept, joined with 、, and a null option text counts
        // as empty. Options A selected, B not and C selected give A、C; a null or empty list gives
        // an empty value.
        if (!isEmpty) {
            value = item.valueVos?.filter { it.selectState == StateBoolean.YES }?.joinToString(
                "、") { it.value ?: "" } ?: ""
        }

        helper.setText(R.id.tvTitle, item.name)
            .setText(R.id.tvValue, value)
    }

    override val itemViewType: Int get() {
        return 0
    }
}
