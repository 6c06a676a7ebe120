/*
 * Binds one avatar frame item to a row of item_avatar. convert sorts each item into one of four
 * badge states: for sale (ownType not 1), owned and expiring within a day, owned and worn (dressUp
 * 1), or owned otherwise. It then fills in the image, name and description. Every branch resets
 * the visibility, padding, gravity and colours of the shared tvStateTag and tvLeftState views,
 * because rows are reused and settings from an earlier item would otherwise remain.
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
 * @explain:头像框适配器
 */
class AvatarAdapter(mData: ArrayList<AvatarBean>) :
    BaseNotLoadMoreAdapter<AvatarBean>(R.layout.item_avatar, mData) {
    override fun convert(holder: BaseViewHolder, item: AvatarBean) {
        (if (item.isSelect) R.drawable.shape_avatar_select_bg else R.drawable.shape_white_8r).apply {
            holder.setBackgroundResource(R.id.group, this)
        }
        val tvStateTag = holder.getView<TextView>(com.gartemex.siyu.R.id.tvStateTag)
        when {
            //显示购买相关控件
            item.ownType != 1 -> {
                // Purchase rows never show the remaining-time badge. The lock icon appears only
                // while condition is not 1, which matches the "已解锁" description chosen at the end
                // of convert.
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
                        // Hot tag uses right padding 15 and right-aligned text. The new tag below
                        // resets padding to 0 and centres the text, so a reused row switching tags
                        // does not keep the offset.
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
                // Owned items never show the lock, whatever condition holds.
                holder.setGone(com.gartemex.siyu.R.id.ivLock, true)
                // expireTime is compared against currentTimeMillis, so it is read as epoch
                // milliseconds. The integer division gives whole seconds, which are compared with
                // one day (86,400 s). Example: expiry 10 hours ahead gives 36,000 s, so the row
                // shows "即将过期". An expiry already passed gives a negative value and lands here
                // too. This test runs before the dressUp test, so a worn frame near expiry shows
                // the expiry badge instead of "已装扮".
                if ((item.expireTime - System.currentTimeMillis()) / 1000 < (60 * 60 * 24)) {
                    tvStateTag.gone()
                    holder.setGone(R.id.tvLeftState, false)
                    holder.setBackgroundResource(
                        com.gartemex.siyu.R.id.tvLeftState,
                        com.gartemex.siyu.R.mipmap.icon_dress_overdue
                    )
                    holder.setText(com.gartemex.siyu.R.id.tvLeftState, "即将过期")
                } else {
                    // dressUp 1 hides the tag, and tvLeftState carries the "已装扮" badge instead.
                    if (item.dressUp == 1) {
                        tvStateTag.gone()
                        holder.setGone(R.id.tvLeftState, false)
                        holder.setBackgroundResource(
                            com.gartemex.siyu.R.id.tvLeftState,
                            com.gartemex.siyu.R.mipmap.icon_dress_use
                        )
                        holder.setText(com.gartemex.siyu.R.id.tvLeftState, "已装扮")
                    } else {
                        // Owned, not worn and not expiring: the left badge is hidden and the tag
                        // shows "已拥有" in purple, with zero padding and centred text.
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

        // Image and name are bound in every state, after the badge logic.
        holder.setImageUri(R.id.ivAvatar, item.resourcesUrl).setText(
            com.gartemex.siyu.R.id.tvAvatarName,
            item.name
        )
        // condition 1 shows "已解锁". Any other value shows titleName, for owned items as well.
        if (item.condition == 1) {
            holder.setText(com.gartemex.siyu.R.id.tvAvatarDesc, "已解锁")
        } else {
            holder.setText(com.gartemex.siyu.R.id.tvAvatarDesc, item.titleName)
        }
    }

}
