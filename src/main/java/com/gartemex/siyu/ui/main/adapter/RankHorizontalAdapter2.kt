/*
 * Lays out ranked users as a row of overlapping avatars, each with a border colour chosen by its
 * position. Binding first sets the cell's end margin, then edits the border on the avatar's
 * current rounding params and writes them back, and only then loads the avatar URI.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.RankBean
import com.gartemex.siyu.util.dp2px
import com.gartemex.siyu.util.dp2pxf
import com.facebook.drawee.view.SimpleDraweeView

class RankHorizontalAdapter2(mData: ArrayList<RankBean>) :
    BaseAdapter<RankBean>(R.layout.item_grid_rank_info2, mData) {
    override fun convert(holder: BaseViewHolder, item: RankBean) {
        val relayout = holder.getView<RelativeLayout>(R.id.relayout)
        val imageView = holder.getView<SimpleDraweeView>(R.id.ivHead)
        // The position is read once at bind time, and both the margin and the border colour depend
        // on it.
        var position = holder.adapterPosition
        try {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Branches are tried in order, so the last item matches before 0. With one item,
            // position 0 equals data.size - 1 and gets the -10dp margin. With three items, only
            // position 0 gets 0, while positions 1 and 2 overlap their neighbour by 10dp.
            when (position) {
                data.size - 1 -> {
                    layoutParams.marginEnd = -(10.dp2px)
                }
                0 -> {
                    layoutParams.marginEnd = 0
                }
                else -> {
                    layoutParams.marginEnd = -(10.dp2px)
                }
            }
            relayout.layoutParams = layoutParams
        } catch (e: Exception) {
        }

        when (position) {
            // Positions 2, 3 and 4 each get their own border colour, and every other position gets
            // a white 1dp border.
            2 -> {
                imageView.hierarchy.roundingParams?.setBorder(
                    context.resources.getColor(R.color.color_FFF9AD4F),
                    1f.dp2pxf
                )
            }
            3 -> {
                imageView.hierarchy.roundingParams?.setBorder(
                    context.resources.getColor(R.color.color_FFDCDCDA),
                    1f.dp2pxf
                )
            }
            4 -> {
                imageView.hierarchy.roundingParams?.setBorder(
                    context.resources.getColor(R.color.color_FFFFFA95),
                    1f.dp2pxf
                )
            }
            else -> {
                imageView.hierarchy.roundingParams?.setBorder(
                    context.resources.getColor(R.color.white_f),
                    1f.dp2pxf
                )
            }
        }

        // Writing the edited params back onto the hierarchy makes the new border take effect. A
        // null value means the avatar has no rounding, so nothing changes.
        imageView.hierarchy.roundingParams?.let { imageView.hierarchy.roundingParams = it }

        imageView.setImageURI(item.avatar)
    }

}
