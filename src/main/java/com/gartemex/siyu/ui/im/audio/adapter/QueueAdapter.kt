/*
 * Binds mic seats to grid cells based on each seat's status string. That string is compared with
 * QueueInfo.Status names. OFF_VOICE, ON_VOICE and BAN_VOICE show the seated member's nickname and
 * avatar. IDLE, LOCKING and any other value show placeholder text with a seat image.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import cn.kt.baselib.utils.log
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.util.setAvatar

class QueueAdapter(
    mData: ArrayList<QueueInfo>
) : BaseAdapter<QueueInfo>(R.layout.item_grid_chat_room_queue, mData) {

    override fun convert(holder: BaseViewHolder, item: QueueInfo) {
        // Logs the position, status and item on every bind.
        log(this, "------" + holder.adapterPosition + "---->" + item.status + "----------->" + item)

        // Views are recycled, so the status hint is cleared first; only the BAN_VOICE case turns
        // it back on.
        holder.setVisible(R.id.iv_user_status_hint, false)
        when (item.status) {
            QueueInfo.Status.OFF_VOICE.name,
            QueueInfo.Status.ON_VOICE.name,
            QueueInfo.Status.BAN_VOICE.name -> {
                // If queueMember is null, this block is skipped and the nickname and avatar views
                // keep whatever the recycled holder last showed.
                item.queueMember?.run {
                    holder.setText(R.id.tv_user_nick, nick)
                        .setAvatar(R.id.iv_user_avatar,avatar,decorateAvatarUrl)
                        .setVisible(R.id.iv_user_avatar, true)
                        .setVisible(R.id.iv_user_stats, false)
                        .setVisible(
                            R.id.iv_user_status_hint,
                            item.status == QueueInfo.Status.BAN_VOICE.name
                        )
                }
            }
            // An idle seat hides the avatar and shows the empty-seat image as the background of
            // the stats view.
            QueueInfo.Status.IDLE.name -> {
                holder.setText(R.id.tv_user_nick, "等待上麦")
                    .setVisible(R.id.iv_user_avatar, false)
                    .setVisible(R.id.iv_user_stats, true)
                    .setBackgroundResource(R.id.iv_user_stats, R.mipmap.ic_seat_empty)

            }
            // A locked seat uses the same layout as an idle seat but shows the lock image.
            QueueInfo.Status.LOCKING.name -> {
                holder.setText(R.id.tv_user_nick, "等待上麦")
                    .setVisible(R.id.iv_user_avatar, false)
                    .setVisible(R.id.iv_user_stats, true)
                    .setBackgroundResource(R.id.iv_user_stats, R.mipmap.ic_mic_locked)
            }
            else -> {
                // Any unknown status is drawn like an idle seat.
                holder.setText(R.id.tv_user_nick, "等待上麦")
                    .setVisible(R.id.iv_user_avatar, false)
                    .setVisible(R.id.iv_user_stats, true)
                    .setBackgroundResource(R.id.iv_user_stats, R.mipmap.ic_seat_empty)

            }
        }
    }
}
