/*
 * Shows ranked users in grid cells with avatar and nickname. The first three adapter positions are
 * marked with gold, silver and copper badges.
 */
package com.gartemex.siyu.ui.main.adapter

import android.widget.ImageView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setAvatar

class RankHorizontalAdapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_grid_rank_info, mData) {
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        val ivTag = holder.getView<ImageView>(R.id.ivTag)
        // The badge comes from the holder's adapter position, not from any field of item: 0 gets
        // gold, 1 silver and 2 copper.
        when (holder.adapterPosition) {
            0 -> {
                ivTag.visible()
                ivTag.setImageResource(R.mipmap.ic_rank_gold)
            }
            1 -> {
                ivTag.visible()
                ivTag.setImageResource(R.mipmap.ic_rank_silver)
            }
            2 -> {
                ivTag.visible()
                ivTag.setImageResource(R.mipmap.ic_rank_copper)
            }
            else -> {
                // Every other position hides the badge and clears its image, since a recycled
                // holder may still carry a medal from an earlier position.
                ivTag.gone()
                ivTag.setImageBitmap(null)
            }
        }
        holder.setAvatar(R.id.ivHead, item.avatar, "")
            .setText(R.id.tvNickName, item.nickName)

    }

}
