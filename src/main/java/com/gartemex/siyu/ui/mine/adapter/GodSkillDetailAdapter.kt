/*
 * Shows a skill's details as a multi-type list in which each SkillItemBean's type selects which of
 * the four registered providers inflates and binds its row. Taps on tvEdit and imageView inside
 * any row reach the host through the child-click listener, whichever provider built that row.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.adapter.provider.GodSkillAuthInfoTitleProvider
import com.gartemex.siyu.ui.mine.adapter.provider.GodSkillProp2Provider
import com.gartemex.siyu.ui.mine.adapter.provider.GodSkillPropImageProvider
import com.gartemex.siyu.ui.mine.adapter.provider.GodSkillPropProvider
import com.gartemex.siyu.ui.mine.bean.SkillItemBean

class GodSkillDetailAdapter(mData: ArrayList<SkillItemBean>) : BaseProviderMultiAdapter<SkillItemBean>(mData) {

    init {
        addItemProvider(GodSkillPropProvider())
        addItemProvider(GodSkillProp2Provider())
        addItemProvider(GodSkillAuthInfoTitleProvider())
        addItemProvider(GodSkillPropImageProvider())
        addChildClickViewIds(R.id.tvEdit,R.id.imageView)
    }

    override fun getItemType(data: List<SkillItemBean>, position: Int): Int = data[position].type
}
