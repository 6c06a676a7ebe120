/*
 * Binds the gifts in the reward grid, each cell showing the gift image, name and formatted price.
 * The cell root's selected state mirrors the item's selected flag. A selected cell replays a short
 * scale animation every time it is bound, so refreshing the selected item animates it again.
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

/**
 * 打赏界面 网格礼物图标 适配器
 */
class DynamicGiftGridAdapter(mData: ArrayList<GiftBean>) :
    BaseAdapter<GiftBean>(R.layout.item_grid_dynamic_gift, mData) {

    override fun convert(holder: BaseViewHolder, item: GiftBean) {
        holder.getView<View>(R.id.rootLayout).isSelected = item.selected
        val imageView = holder.getView<SimpleDraweeView>(R.id.imageView)
        imageView.setImageURI(item.showImg)
        if (item.selected) {
            playAnim(imageView)
        }
        holder.setText(R.id.tvName, item.name)
            .setText(R.id.tvPrice, item.priceQuota.format())
    }

    /**
     * 播放按下放大缩小动画
     */
    private fun playAnim(view: View) {
        // Scales both axes from 70% to full size around the view's own centre over 300 ms; with
        // fillAfter false, the view keeps its normal size afterwards.
        val scaleAnimation = ScaleAnimation(
            0.7F, 1.0F, 0.7F,
            1.0F, Animation.RELATIVE_TO_SELF,
            0.5F, Animation.RELATIVE_TO_SELF, 0.5F
        ).apply {
            duration = 300
            fillAfter = false
        }
        view.startAnimation(scaleAnimation)
    }
}
