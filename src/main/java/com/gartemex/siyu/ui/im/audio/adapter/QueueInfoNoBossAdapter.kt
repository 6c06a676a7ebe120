/*
 * Binds each seat of a mic grid without a boss seat: the one-based seat number, which can be
 * hidden, and either the occupant's avatar and nickname or an empty or locked placeholder. Every
 * bind resets the seat-state image so recycled holders carry nothing over from an earlier row.
 * Seat grouping and status handling match the friend-room adapter, but there is no choose mode,
 * gift value or muted hint.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.util.setAvatar
import com.gartemex.siyu.view.WaveView

/**
 * 麦位队列adapter（无老板位）
 */
class QueueInfoNoBossAdapter(
    mData: ArrayList<QueueInfo>,
    private val showIndex: Boolean = true
) : BaseAdapter<QueueInfo>(R.layout.item_grid_room_queue, mData) {

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        viewHolder.getViewOrNull<WaveView>(R.id.waveView)
    }

    override fun convert(holder: BaseViewHolder, item: QueueInfo) {
        // 排麦序号
        holder.getView<TextView>(R.id.tvIndex).apply {
            text = (item.index + 1).toString()
            // Reset here because holders are recycled; only the LOCKING branch swaps in the locked
            // image.
            holder.getView<ImageView>(R.id.iv_user_stats).setBackgroundResource(R.mipmap.ic_seat_empty)
            // 按麦位序号设置选中状态
            if (item.index == 0
                || item.index == 1
                || item.index == 4
                || item.index == 5
            ) {
                // Indices 0, 1, 4 and 5 are unselected and the rest selected; index 3, for
                // example, shows "4" in the selected state.
                isSelected = false
            } else {
                isSelected = true
            }
            if (showIndex) {
                visible()
            } else {
                gone()
            }
        }
        // Statuses are compared as enum constant names; OFF_VOICE, ON_VOICE and BAN_VOICE all show
        // the occupant in the same way.
        when (item.status) { // 排麦队列状态
            QueueInfo.Status.OFF_VOICE.name, QueueInfo.Status.ON_VOICE.name, QueueInfo.Status.BAN_VOICE.name -> {
                item.queueMember?.run {
                    // 用户头像
                        holder.setText(R.id.tv_user_nick, this.nick).setAvatar(
                            R.id.iv_user_avatar,
                            avatar,
                            decorateAvatarUrl
                        )
                    // 用户头像展示
                        .setVisible(R.id.iv_user_avatar, true)
                    // 用户坑位状态隐藏
                        .setVisible(R.id.iv_user_stats, false)
                }
            }
            QueueInfo.Status.IDLE.name -> {
                // 用户头像展示
                holder.setVisible(R.id.iv_user_avatar, false)
                    // 用户坑位状态展示
                    .setVisible(R.id.iv_user_stats, true)
                    .setBackgroundResource(R.id.iv_user_stats, R.mipmap.ic_seat_empty)
                    holder.setText(R.id.tv_user_nick, "等待上麦")

            }
            // 锁定
            QueueInfo.Status.LOCKING.name -> {
                // 用户头像展示
                holder.setVisible(R.id.iv_user_avatar, false)
                    // 用户坑位状态展示
                    .setVisible(R.id.iv_user_stats, true)
                    .setBackgroundResource(R.id.iv_user_stats, R.mipmap.ic_mic_locked) // 锁麦状态
                holder.setText(R.id.tv_user_nick, "等待上麦")
            }
            else -> {
                    // Unknown statuses show the waiting label with the seat-state image visible,
                    // keeping the background set at the top of convert.
                    holder.setText(R.id.tv_user_nick, "等待上麦")
                    // 用户头像展示
                    .setVisible(R.id.iv_user_avatar, false)
                    // 用户坑位状态展示
                    .setVisible(R.id.iv_user_stats, true)
            }
        }
    }
}
