/*
 * Each GoodsComment row is drawn by a GoodsCommentItemView from the item layout. The adapter only
 * hands the comment to that view's update.
 */
package com.gartemex.siyu.ui.store.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.store.bean.GoodsComment
import com.gartemex.siyu.view.GoodsCommentItemView

/**
 * @description: 用户评价列表
 */
class StoreGoodsCommentAdapter(mData: ArrayList<GoodsComment>) : BaseAdapter<GoodsComment>(R.layout.item_list_store_goods_comment, mData) {

    override fun convert(holder: BaseViewHolder, item: GoodsComment) {
        // getViewOrNull yields null when the layout has no goodsCommentView. In that case the row
        // is left unbound instead of throwing.
        val goodsCommentItemView = holder.getViewOrNull<GoodsCommentItemView>(R.id.goodsCommentView)
        goodsCommentItemView?.update(item)
    }
}
