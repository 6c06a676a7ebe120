/*
 * Binds gift cells on the same item layout as the gift grid, with one special case. An item whose
 * name equals the literal checked in convert gets a bundled mipmap image, no selection highlight
 * and a hidden price. Every other item shows its remote image, a name-times-count label and its
 * price. Selected items of either kind replay the scale animation on each bind.
 */
package com.gartemex.siyu.ui.main.adapter

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.facebook.drawee.view.SimpleDraweeView

class GiftGridBgAdapter(mData: ArrayList<GiftBean>) :
    BaseAdapter<GiftBean>(R.layout.item_grid_gift, mData) {

    override fun convert(holder: BaseViewHolder, item: GiftBean) {
        val rootLayout = holder.getView<View>(R.id.rootLayout)
        val imageView = holder.getView<SimpleDraweeView>(R.id.imageView)
        if ("月光宝盒" == item.name) {
            // The special item never shows the selected background, even when item.selected is
            // true; only the animation reflects selection.
            rootLayout.isSelected = false
            imageView.setActualImageResource(R.mipmap.ic_box_small)
            if (item.selected) {
                playAnim(imageView)
            }
            holder.setVisible(R.id.tvPrice, false)
            holder.setText(R.id.tvName, item.name)
        } else {
            rootLayout.isSelected = item.selected
            imageView.setImageURI(item.showImg)
            if (item.selected) {
                playAnim(imageView)
            }
            holder.setVisible(R.id.tvPrice, true)
            // %1s and %2s are width-1 string conversions, so name "Rose" with giftNum 3 gives
            // "Rose*3", while an empty name would be padded to a single space.
            val setStr = String.format("%1s*%2s", item.name, item.giftNum)
            holder.setText(R.id.tvName, setStr)
                .setText(R.id.tvPrice, item.priceQuota.format())

        }
    }

    private fun playAnim(view: View) {
        val scaleAnimation =
            ScaleAnimation(0.7f, 1.0f, 0.7f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 300
        scaleAnimation.fillAfter = false
        view.startAnimation(scaleAnimation)

    }
}
