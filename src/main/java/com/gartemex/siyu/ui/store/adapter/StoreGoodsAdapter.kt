/*
 * Binds store goods into grid cells showing name, image, price followed by 积分, and sold count
 * prefixed with 已售.
 */
package com.gartemex.siyu.ui.store.adapter

import cn.kt.baselib.utils.format

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.util.setImageUri
import com.facebook.imagepipeline.common.ResizeOptions

/**
 * @description: 商城商品
 */
class StoreGoodsAdapter(mData: ArrayList<StoreGoodsBean>) : BaseAdapter<StoreGoodsBean>(R.layout.item_grid_store_goods, mData) {

    override fun convert(holder: BaseViewHolder, item: StoreGoodsBean) {
        holder.setText(R.id.tvName, item.name)
            .setImageUri(R.id.imageView, item.goodsImg, ResizeOptions(300, 300))
            .setText(R.id.tvPrice, item.priceIntegral.format() + "积分")
            .setText(R.id.tvSaleCount, "已售" + item.num)
    }
}
