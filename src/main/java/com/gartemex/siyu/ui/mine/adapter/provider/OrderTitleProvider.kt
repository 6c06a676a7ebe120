/*
 * Supplies view type 1, a header row from item_order_title that shows the OrderBean's title. The
 * tvContent id is taken from the imported baselib R class.
 */
package com.gartemex.siyu.ui.mine.adapter.provider

import cn.kt.baselib.R
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.mine.bean.OrderBean

class OrderTitleProvider : BaseItemProvider<OrderBean>() {

    override val layoutId: Int get() {
        return com.gartemex.siyu.R.layout.item_order_title
    }

    override fun convert(helper: BaseViewHolder, item: OrderBean) {
        helper.setText(R.id.tvContent, item.title)
    }

    override val itemViewType: Int get() {
        return 1
    }
}
