/*
 * Shows an order list that mixes row kinds through item providers, with load-more support.
 * getItemType reads each item's own itemType, and the base adapter uses it to choose which
 * registered provider builds and binds the row.
 */
package com.gartemex.siyu.ui.mine.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.gartemex.siyu.ui.mine.adapter.provider.GodOrderItemProvider
import com.gartemex.siyu.ui.mine.adapter.provider.OrderTitleProvider
import com.gartemex.siyu.ui.mine.bean.OrderBean

class GodOrderAdapter(mData: ArrayList<OrderBean>) : BaseProviderMultiAdapter<OrderBean>(mData), LoadMoreModule {

    init {
        // Each provider declares an itemType. OrderBean.itemType values must match one of these
        // two for a row to be bound.
        addItemProvider(OrderTitleProvider())
        addItemProvider(GodOrderItemProvider())
        // These ids are registered once for all providers, so a tap on any of them in any row goes
        // to the adapter's child-click listener.
        addChildClickViewIds(com.gartemex.siyu.R.id.tvGoto, com.gartemex.siyu.R.id.tvConfirm, com.lihang.R.id.image)
    }

    override fun getItemType(data: List<OrderBean>, position: Int): Int {
        return data[position].itemType
    }

}
