/*
 * Renders dress-up AvatarBean items with a selection background, image, name, an unlock caption
 * and a corner label whose meaning depends on ownership. Owned items (ownType 1) show an expiring,
 * dressed or owned badge, while other items show a lock unless condition is 1, plus a hot or new
 * label chosen by tag. Views are recycled, so each branch resets the visibility, text, padding and
 * colour it touches.
 */
package com.gartemex.siyu.ui.mine.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseNotLoadMoreAdapter
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.util.setImageUri

class InAnimationAdapter(mData: ArrayList<AvatarBean>) :
    BaseNotLoadMoreAdapter<AvatarBean>(R.layout.item_in_animation, mData) {

    override fun convert(holder: BaseViewHolder, item: AvatarBean) {
        if (item.isSelect) {
            holder.setBackgroundResource(R.id.group, R.drawable.shape_avatar_select_bg)
        } else {
            holder.setBackgroundResource(R.id.group, R.drawable.shape_white_8r)
        }
        val tvLeftName = holder.getView<TextView>(R.id.tvLeftName)
        // The layout's default text colours are stored in the tvLeftName-keyed tag on first bind,
        // before any branch overrides them. This lets the hot and new labels restore them after an
        // owned row has set purple.
        if (tvLeftName.getTag(R.id.tvLeftName) == null) tvLeftName.setTag(R.id.tvLeftName, tvLeftName.textColors)
        if (item.ownType == 1) {
            holder.setGone(R.id.ivLock, true)
            // expireTime is taken in milliseconds against now and turned into seconds, and under
            // 86400 means less than a day is left. For example, 10 hours left gives 36000 and
            // shows 即将过期, and an already passed time gives a negative value and takes the same
            // branch.
            if ((item.expireTime - System.currentTimeMillis()) / 1000 < 24 * 60 * 60) {
                tvLeftName.invisible()
                holder.setGone(R.id.tvLeftState, false)
                holder.setBackgroundResource(R.id.tvLeftState, R.mipmap.icon_dress_overdue)
                holder.setText(R.id.tvLeftState, "即将过期")
            } else {
                if (item.dressUp == 1) {
                    tvLeftName.invisible()
                    holder.setGone(R.id.tvLeftState, false)
                    holder.setBackgroundResource(R.id.tvLeftState, R.mipmap.icon_dress_use)
                    holder.setText(R.id.tvLeftState, "已装扮")
                } else {
                    holder.setGone(R.id.tvLeftState,true)
                    holder.setGone(R.id.tvLeftName, false)
                    tvLeftName.visible()
                    tvLeftName.setBackgroundResource(R.mipmap.icon_dress_have)
                    tvLeftName.text = "已拥有"
                    tvLeftName.setPadding(0, 0, 0, 0)
                    tvLeftName.setTextColor(Color.parseColor("#C600FF"))
                    tvLeftName.gravity = Gravity.CENTER
                }
            }
        } else {
            holder.setGone(R.id.tvLeftState,true)
            if (item.condition == 1) {
                holder.setGone(R.id.ivLock, true)
            } else {
                holder.setGone(R.id.ivLock, false)
            }
            when (item.tag) {
                0 -> {
                    tvLeftName.invisible()
                }
                1 -> {
                    tvLeftName.visible()
                    tvLeftName.setBackgroundResource(R.mipmap.icon_dress_hot)
                    tvLeftName.text = "最热"
                    tvLeftName.setTextColor(tvLeftName.getTag(R.id.tvLeftName) as ColorStateList)
                    // The hot label is right-aligned with 15px right padding; the owned and new
                    // branches set padding back to zero because a recycled view may still carry
                    // these values.
                    tvLeftName.setPadding(0, 0, 15, 0)
                    tvLeftName.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                }
                2 -> {
                    tvLeftName.visible()
                    tvLeftName.setBackgroundResource(R.mipmap.icon_dress_new)
                    tvLeftName.text = "上新"
                    tvLeftName.setTextColor(tvLeftName.getTag(R.id.tvLeftName) as ColorStateList)
                    tvLeftName.setPadding(0, 0, 0, 0)
                    tvLeftName.gravity = Gravity.CENTER
                }
            }
        }

        holder.setImageUri(R.id.ivAvatar, item.resourcesUrl)
            .setText(R.id.tvName, item.name)

        if (item.condition == 1) {
            holder.setText(R.id.tvTag, "已解锁")
        } else {
            // Without condition 1, type 1 with level 3 reads VIP3解锁 and type 2 reads 爵位3解锁; any
            // other type leaves tvTag as it was.
            when (item.type) {
                1 -> holder.setText(R.id.tvTag, "VIP${item.level}解锁")
                2 -> holder.setText(R.id.tvTag, "爵位${item.level}解锁")
            }
        }


    }
}
