/*
 * Binds a header row in the filter list, showing only the bean's value text through the base
 * library's tvContent id.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import cn.kt.baselib.R

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.main.bean.FilterBean

class FilterGodTitleProvider : BaseItemProvider<FilterBean>() {
    /**
     * -1 keeps title rows apart from the option rows, which bind the same FilterBean type under 0.
     */
    override val itemViewType: Int get() {
        return -1
    }

    override val layoutId: Int get() {
        return com.gartemex.siyu.R.layout.item_filter_god_title
    }

    override fun convert(helper: BaseViewHolder, data: FilterBean) {
        helper.setText(R.id.tvContent, data.value)
    }
}
