package com.gartemex.siyu.ui.mine.adapter.provider

import cn.kt.baselib.R
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.ui.mine.bean.OrderBean

class OrderTitleProvider : BaseItemProvider<OrderBean>() {

    override fun getLayoutId(): Int {
        return com.gartemex.siyu.R.layout.item_order_title
    }

    override fun convert(helper: BaseViewHolder, item: OrderBean) {
        helper.setText(R.id.tvContent, item.title)
    }

    override fun getItemViewType(): Int {
        return 1
    }
}
