/*
 * Binds one selectable option in a filter list. The bean's value becomes the label, and isSelected
 * sets the view's selected state on every bind.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.widget.TextView

import cn.kt.baselib.R

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.main.bean.FilterBean

class FilterGodContentProvider : BaseItemProvider<FilterBean>() {

    override val itemViewType: Int get() {
        return 0
    }

    override val layoutId: Int get() {
        return com.gartemex.siyu.R.layout.item_filter_god_content
    }

    /**
     * R here is cn.kt.baselib.R, so tvContent comes from the base library's ids while the layout
     * comes from the app's R.
     */
    override fun convert(helper: BaseViewHolder, item: FilterBean) {
        val tvContent = helper.getView<TextView>(R.id.tvContent)
        tvContent.text = item.value
        tvContent.isSelected = item.isSelected
    }

}
