/*
 * Lists collected goods with image, name and price followed by 积分, and can switch into a selection
 * mode that shows a select toggle on each row. Selection lives in each StoreGoodsBean's
 * isSelected. Toggling a row and calling setSelectMode both redraw the whole list, so convert
 * reapplies the visibility and selected state to every row.
 */
package com.gartemex.siyu.ui.store.adapter

import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.util.setImageUri

/**
 * @description: 商品收藏
 */
class StoreCollectionAdapter(mData: ArrayList<StoreGoodsBean>) : BaseAdapter<StoreGoodsBean>(R.layout.item_list_store_collection, mData) {
    /**
     * While false, every row's tvSelect is gone. It changes only through setSelectMode.
     */
    private var selectMode: Boolean = false

    init {
        addChildClickViewIds(R.id.tvDelete)
    }

    override fun convert(holder: BaseViewHolder, item: StoreGoodsBean) {
        // Only adapter position 0 shows viewSpace, which gives the list a leading gap. Both
        // branches are needed because recycled holders keep the visibility from their previous
        // binding.
        val adapterPosition = holder.adapterPosition
        val viewSpace = holder.getView<View>(R.id.viewSpace)
        if (adapterPosition == 0) {
            viewSpace.visible()
        } else {
            viewSpace.gone()
        }

        val tvSelect = holder.getView<TextView>(R.id.tvSelect)
        if (selectMode) {
            tvSelect.visible()
        } else {
            tvSelect.gone()
        }
        tvSelect.isSelected = item.isSelected
        // Flips the bean's flag based on the view's current selected state, then redraws all rows
        // so tvSelect picks up the new isSelected value.
        tvSelect.setOnClickListener {
            val selected = it.isSelected
            item.isSelected = !selected
            notifyDataSetChanged()
        }

        holder.setImageUri(R.id.imageView, item.goodsImg)
            .setText(R.id.tvGoodsName, item.name)
            .setText(R.id.tvGoodsPrice, item.priceIntegral.format() + "积分")
    }

    fun setSelectMode(selectMode: Boolean) {
        // Entering or leaving selection needs the full refresh, because the visibility of each
        // row's tvSelect is decided only in convert.
        this.selectMode = selectMode
        notifyDataSetChanged()
    }
}
