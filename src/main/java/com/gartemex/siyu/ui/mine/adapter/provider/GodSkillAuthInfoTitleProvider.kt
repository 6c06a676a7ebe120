package com.gartemex.siyu.ui.mine.adapter.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.bean.SkillItemBean

class GodSkillAuthInfoTitleProvider : BaseItemProvider<SkillItemBean>() {

    override fun getLayoutId(): Int {
        return R.layout.item_god_skill_auth_info_title
    }

    override fun convert(helper: BaseViewHolder, data: SkillItemBean) {

    }

    override fun getItemViewType(): Int {
        return 1
    }
}
