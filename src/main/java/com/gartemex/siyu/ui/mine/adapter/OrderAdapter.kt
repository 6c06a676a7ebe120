/*
 * Shows orders as a multi-type list in which each OrderBean's itemType selects the title or the
 * item provider, and it supports load-more paging through LoadMoreModule.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.adapter.provider.OrderItemProvider
import com.gartemex.siyu.ui.mine.adapter.provider.OrderTitleProvider
import com.gartemex.siyu.ui.mine.bean.OrderBean

class OrderAdapter(mData: ArrayList<OrderBean>) : BaseProviderMultiAdapter<OrderBean>(mData),
    LoadMoreModule {

    init {
        addItemProvider(OrderTitleProvider())
        addItemProvider(OrderItemProvider())
        // The image id comes from the com.lihang library's R class, and its clicks are reported
        // the same way as byCall and byOrder.
        addChildClickViewIds(R.id.byCall, R.id.byOrder, com.lihang.R.id.image)
    }

    override fun getItemType(data: List<OrderBean>, position: Int): Int = data[position].itemType
}
