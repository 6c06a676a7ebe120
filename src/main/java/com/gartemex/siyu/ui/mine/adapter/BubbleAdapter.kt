/*
 * Binds one chat bubble item to a row of item_bubbler, using the same fields and badge rules as
 * the avatar frame list. Items are first split by ownership (ownType 1 means owned). Owned items
 * are then split by remaining time, then by dressUp. Each path rewrites the visibility, text,
 * padding, gravity and colour of tvStateTag, tvLeftState and ivLock, because recycled rows would
 * otherwise keep another bubble's badge.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseNotLoadMoreAdapter
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.util.setImageUri

/**
 * @explain:聊天气泡适配器
 */
class BubbleAdapter(mData: ArrayList<AvatarBean>) :
    BaseNotLoadMoreAdapter<AvatarBean>(R.layout.item_bubbler, mData) {
    override fun convert(holder: BaseViewHolder, item: AvatarBean) {
        (if (item.isSelect) R.drawable.shape_avatar_select_bg else R.drawable.shape_white_8r).apply {
            holder.setBackgroundResource(R.id.group, this)
        }
        val tvStateTag = holder.getView<TextView>(com.gartemex.siyu.R.id.tvStateTag)
        when {
            //显示购买相关控件
            item.ownType != 1 -> {
                // Bubbles for sale hide the left badge. ivLock shows unless condition is 1, the
                // same value that switches the description to "已解锁".
                holder.setGone(R.id.tvLeftState, true)
                if (item.condition == 1) {
                    holder.setGone(com.gartemex.siyu.R.id.ivLock, true)
                } else {
                    holder.setGone(com.gartemex.siyu.R.id.ivLock, false)
                }
                when (item.tag) {
                    //不显示标签
                    0 -> tvStateTag.gone()
                    //1：最热  2：上新
                    1 -> {
                        tvStateTag.visible()
                        // Tag 1 ("最热") right-aligns its text with 15 px right padding. Tag 2 sets
                        // padding back to 0 and centres the text, since either may inherit the
                        // other's settings on a reused row.
                        tvStateTag.setBackgroundResource(com.gartemex.siyu.R.mipmap.icon_dress_hot)
                        tvStateTag.text = "最热"
                        tvStateTag.setTextColor(Color.WHITE)
                        tvStateTag.setPadding(0, 0, 15, 0)
                        tvStateTag.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    }

                    2 -> {
                        tvStateTag.visible()
                        tvStateTag.setBackgroundResource(com.gartemex.siyu.R.mipmap.icon_dress_new)
                        tvStateTag.text = "上新"
                        tvStateTag.setPadding(0, 0, 0, 0)
                        tvStateTag.setTextColor(Color.WHITE)
                        tvStateTag.gravity = Gravity.CENTER
                    }
                }
            }
            //显示已拥有相关控件
            else -> {
                // The lock is hidden for every owned bubble.
                holder.setGone(com.gartemex.siyu.R.id.ivLock, true)
                // Seconds left until expireTime, in milliseconds like currentTimeMillis, are
                // tested against 86,400. Example: 3 hours left gives 10,800 < 86,400, so the row
                // shows "即将过期". Past expiry gives a negative number and matches as well. Because
                // this runs first, an expiring bubble that is also in use shows the expiry badge.
                if ((item.expireTime - System.currentTimeMillis()) / 1000 < (60 * 60 * 24)) {
                    tvStateTag.gone()
                    holder.setGone(R.id.tvLeftState, false)
                    holder.setBackgroundResource(
                        com.gartemex.siyu.R.id.tvLeftState,
                        com.gartemex.siyu.R.mipmap.icon_dress_overdue
                    )
                    holder.setText(com.gartemex.siyu.R.id.tvLeftState, "即将过期")
                } else {
                    // A bubble in use (dressUp 1) shows "已装扮" on the left badge and hides the tag.
                    if (item.dressUp == 1) {
                        tvStateTag.gone()
                        holder.setGone(R.id.tvLeftState, false)
                        holder.setBackgroundResource(
                            com.gartemex.siyu.R.id.tvLeftState,
                            com.gartemex.siyu.R.mipmap.icon_dress_use
                        )
                        holder.setText(com.gartemex.siyu.R.id.tvLeftState, "已装扮")
                    } else {
                        // The remaining owned case shows only the purple "已拥有" tag.
                        holder.setGone(R.id.tvLeftState, true)
                        holder.setGone(com.gartemex.siyu.R.id.tvStateTag, false)
                        tvStateTag.visible()
                        tvStateTag.setBackgroundResource(com.gartemex.siyu.R.mipmap.icon_dress_have)
                        tvStateTag.text = "已拥有"
                        tvStateTag.setPadding(0, 0, 0, 0)
                        tvStateTag.setTextColor(Color.parseColor("#C600FF"))
                        tvStateTag.gravity = Gravity.CENTER
                    }
                }
            }
        }

        // Picture and name are bound the same way for all four states.
        holder.setImageUri(R.id.ivAvatar, item.resourcesUrl).setText(
            com.gartemex.siyu.R.id.tvAvatarName,
            item.name
        )
        // condition 1 replaces titleName with "已解锁" regardless of ownership.
        if (item.condition == 1) {
            holder.setText(com.gartemex.siyu.R.id.tvAvatarDesc, "已解锁")
        } else {
            holder.setText(com.gartemex.siyu.R.id.tvAvatarDesc, item.titleName)
        }
    }
}
