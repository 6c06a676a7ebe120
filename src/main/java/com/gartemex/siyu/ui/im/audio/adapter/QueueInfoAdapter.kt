/*
 * Binds mic seats to grid cells and adds seat numbers, a boss seat and a gift-price badge. The
 * boss seat is the item whose index is -2. Each bind sets the number label, the boss marker and
 * the badge first. It then draws the cell from the status string, which is compared with
 * QueueInfo.Status names. The state field controls the badge: while state is 0 the badge is
 * hidden, and any other value shows it on the next bind. Taps on the badge are delivered as child
 * clicks.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.setAvatar
import com.gartemex.siyu.view.WaveView

/**
 * showIndex set to false hides the number label on every seat.
 */
class QueueInfoAdapter(mData: ArrayList<QueueInfo>, val showIndex: Boolean = true) :
    BaseAdapter<QueueInfo>(R.layout.item_grid_room_queue, mData) {
    /**
     * 0 hides the gift-price badge and any other value shows it; the value is read only during
     * convert.
     */
    var state = 0

    init {
        // Registers the gift-price group so that taps on it go to the adapter's child click
        // listener.
        addChildClickViewIds(R.id.fvGiftPriceGroup)
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        viewHolder.getViewOrNull<WaveView>(R.id.waveView)
    }

    override fun convert(holder: BaseViewHolder, item: QueueInfo) {
        val index = holder.getView<TextView>(R.id.tvIndex)
        // The label is the zero-based index plus one; for example, index 3 reads "4".
        index.text = "${item.index + 1}"
        // This reference points at the same view as R.id.iv_user_stats; the IDLE branch uses it to
        // set the seat image.
        val boss = holder.getView<ImageView>(R.id.iv_user_stats)

        // The boss marker is shown only on the seat with index -2 and is gone on every other seat.
        if (item.index == -2) {
            holder.setGone(R.id.ivBoosState, false)
        } else {
            holder.setGone(R.id.ivBoosState, true)
        }

        // Seats 0, 1, 4 and 5 are unselected, and every other index, -2 included, is selected. The
        // label's selected state is the only thing this switches.
        when (item.index) {
            0, 1, 4, 5 -> {
                index.isSelected = false
            }
            else -> {
                index.isSelected = true
            }
        }
        // The boss seat has no seat number, so its number label stays hidden.
        if (showIndex && item.index != -2) {
            index.visible()
        } else {
            index.gone()
        }
        holder.setVisible(R.id.iv_user_status_hint, false)
        // Passing true to setGone hides the badge, so it is hidden exactly when state is 0.
        holder.setGone(R.id.fvGiftPriceGroup, state == 0)
        when (item.status) {
            QueueInfo.Status.OFF_VOICE.name,
            QueueInfo.Status.ON_VOICE.name,
            QueueInfo.Status.BAN_VOICE.name -> {
                // The badge shows the member's goldProfit formatted by getGiftNumber. The hint is
                // visible only under BAN_VOICE. A null queueMember skips all of this.
                item.queueMember?.run {
                    holder.setText(R.id.tv_user_nick, nick)
                        .setAvatar(R.id.iv_user_avatar,avatar,decorateAvatarUrl)
                        .setVisible(R.id.iv_user_avatar, true)
                        .setVisible(R.id.iv_user_stats, false)
                        .setText(R.id.tvGiftPrice, getGiftNumber(this@QueueInfoAdapter, goldProfit))
                        .setVisible(R.id.iv_user_stats, false)
                        .setVisible(
                            R.id.iv_user_status_hint,
                            item.status == QueueInfo.Status.BAN_VOICE.name
                        )

                }
            }
            // An empty seat shows a price of "0"; seat -2 gets the boss-seat text and boss image,
            // and every other seat gets the waiting text and the empty-seat image.
            QueueInfo.Status.IDLE.name -> {
                holder.setVisible(R.id.iv_user_avatar, false)
                    .setVisible(R.id.iv_user_stats, true)
                    .setText(R.id.tvGiftPrice, "0")
                if (item.index == -2) {
                    holder.setText(R.id.tv_user_nick, "老板位")
                    boss.setImageResource(R.mipmap.ic_boss_empty)
                } else {
                    holder.setText(R.id.tv_user_nick, "等待上麦")
                    boss.setImageResource(R.mipmap.ic_seat_empty)
                }
            }
            // A locked seat always shows the lock image; only the nickname text differs, with seat
            // -2 keeping its boss-seat text.
            QueueInfo.Status.LOCKING.name -> {
                holder.setVisible(R.id.iv_user_avatar, false)
                    .setVisible(R.id.iv_user_stats, true)
                    .setText(R.id.tvGiftPrice, "0")
                    .setImageResource(R.id.iv_user_stats, R.mipmap.ic_mic_locked)
                if (item.index == -2) {
                    holder.setText(R.id.tv_user_nick, "老板位")
                } else {
                    holder.setText(R.id.tv_user_nick, "等待上麦")
                }
            }
            else -> {
                // An unknown status shows the waiting text and a price of "0"; it sets no seat
                // image.
                holder.setText(R.id.tv_user_nick, "等待上麦")
                    .setText(R.id.tvGiftPrice, "0")
                    .setVisible(R.id.iv_user_avatar, false)
                    .setVisible(R.id.iv_user_stats, true)
            }
        }
    }
}
