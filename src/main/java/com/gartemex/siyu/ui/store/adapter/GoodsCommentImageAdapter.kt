/*
 * Binds comment image strings into a grid of image cells, passing each string to setImageUri for
 * imageView. When attached to a RecyclerView that uses a GridLayoutManager, it installs a span
 * lookup so a single image takes two spans while several images take one span each.
 */
package com.gartemex.siyu.ui.store.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

/**
 * @description: 商品评论图片
 */
class GoodsCommentImageAdapter(mData: ArrayList<String>) : BaseAdapter<String>(R.layout.item_grid_goods_comment_img, mData) {

    /**
     * The lookup is installed only if the layout manager is already a GridLayoutManager at attach
     * time. Any other manager is left as it is.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Reads the adapter's list size on every call and ignores position, so the
                        // rule follows the current data. With one image, getSpanSize returns 2.
                        // With three images, every position returns 1.
                        val size = mData.size
                        return if (size == 1) {
                            2
                        } else {
                            1
                        }
                    }
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setImageUri(R.id.imageView, item)
    }

}
