/*
 * Binds each seat of a friend-making room's mic grid: the seat number, the occupant's avatar and
 * nickname or an empty or locked placeholder, an optional gift-value badge, and a pulsing marker
 * on members flagged as chosen. The state and chooseMode fields are read on every bind, so
 * changing them needs a refresh, which chooseMode() does itself. In choose mode a cover is shown
 * on the seats of the gender group opposite to the logged-in user, whose gender is read once,
 * lazily.
 */
package com.gartemex.siyu.ui.im.audio.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.im.model.QueueInfo
import com.gartemex.siyu.util.getGiftNumber
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.setAvatar

/**
 * 交友房麦位组件adapter
 */
class QueueInfoMFAdapter(
    mData: ArrayList<QueueInfo>,
    private val showIndex: Boolean = true
) : BaseAdapter<QueueInfo>(R.layout.item_grid_make_friend_room_queue, mData) {

    // 为0时隐藏礼物价格
    var state = 0
    /**
     * Registering the gift price group as a child click view lets the adapter's child-click
     * listener receive taps on it; the group only shows when state is non-zero.
     */
    init {
        addChildClickViewIds(R.id.fvGiftPriceGroup)
    }

    /**
     * Resolved on first bind and then cached for the adapter's lifetime, so a later change of
     * login is not seen; a null gender equals neither FEMALE nor MALE, which puts the cover on
     * every seat in choose mode.
     */
    private val userGender: Gender? by lazy {
        getLoginUserInfo()?.gender
    }

    /**
     * Setting this field alone redraws nothing; call chooseMode() so all rows rebind.
     */
    var chooseMode: Boolean = false

    override fun convert(holder: BaseViewHolder, item: QueueInfo) {
        // 排麦序号
        holder.getView<TextView>(R.id.tvIndex).apply {
            // Seats are zero-based, so index 0 is shown as 1.
            text = (item.index + 1).toString()
            val ivUserStats = holder.getView<ImageView>(R.id.iv_user_stats)
            // Index -2 marks the boss seat, which gets its own empty-seat background here.
            if (item.index == -2) {
                ivUserStats.setBackgroundResource(R.mipmap.ic_boss_empty)
            } else {
                ivUserStats.setBackgroundResource(R.mipmap.ic_seat_empty)
            }
            // Hidden first on every bind because holders are recycled; only the choose-mode checks
            // below can show it again.
            val ivCover = holder.getView<View>(R.id.iv_cover)
            ivCover.gone()
            // 按麦位序号区分性别选择
            if (item.index == 0
                || item.index == 1
                || item.index == 4
                || item.index == 5
            ) {
                // Indices 0, 1, 4 and 5 form the unselected group, covered in choose mode unless
                // the user is female; index 2, for example, lands in the selected group and is
                // covered unless the user is male.
                isSelected = false
                if (chooseMode && userGender != Gender.FEMALE) {
                    ivCover.visible()
                }
            } else {
                isSelected = true
                if (chooseMode && userGender != Gender.MALE) {
                    ivCover.visible()
                }
            }
            if (showIndex) {
                visible()
            } else {
                gone()
            }
        }
        // 手动选择用户选中状态 -- 选中动画
        holder.getViewOrNull<View>(R.id.ivChooseTag)?.let { v ->
            val animator = v.tag
            // The tag holds the AnimatorSet from an earlier bind of this recycled view; it repeats
            // forever, so it must be cancelled before the view shows another seat.
            if (animator is AnimatorSet) {
                animator.cancel()
            }
            v.visibility = View.GONE
            if (item.queueMember?.isSelected == true) {
                startAnim(v)
            }
        }
        // A state of 0 removes the gift price group from layout (GONE).
        holder.setGone(R.id.fvGiftPriceGroup, state == 0)
        // Reset on each bind; only a BAN_VOICE occupant turns it back on below.
        holder.setVisible(R.id.iv_user_status_hint, false)
        // status is a string compared with the enum constant names; any other value falls to the
        // else branch.
        when (item.status) { // 排麦队列状态
            QueueInfo.Status.OFF_VOICE.name, QueueInfo.Status.ON_VOICE.name, QueueInfo.Status.BAN_VOICE.name -> {
                item.queueMember?.run {
                    // 用户头像
                    holder.setText(R.id.tv_user_nick, this.nick).setAvatar(
                        R.id.iv_user_avatar,
                        avatar,
                        decorateAvatarUrl,
                    )
                    // 用户头像展示
                    holder.setVisible(R.id.iv_user_avatar, true)
                    // 用户坑位状态隐藏
                    holder.setVisible(R.id.iv_user_stats, false)
                    // The marker's visibility follows the member's isSelected flag, matching
                    // whether the pulse was started above.
                    holder.setGone(R.id.ivChooseTag, !isSelected)
                    holder.setText(R.id.tvGiftPrice, this@QueueInfoMFAdapter.getGiftNumber(goldProfit))
                    holder.setVisible(R.id.iv_user_stats, false)
                    holder.setVisible(R.id.iv_user_status_hint, item.status == QueueInfo.Status.BAN_VOICE.name)
                }
            }
            QueueInfo.Status.IDLE.name -> {
                // 用户头像展示
                holder.setVisible(R.id.iv_user_avatar, false)
                    // 用户坑位状态展示
                    .setVisible(R.id.iv_user_stats, true).setText(R.id.tvGiftPrice, "0")
                    .setBackgroundResource(R.id.iv_user_stats, R.mipmap.ic_seat_empty)
                // The boss seat keeps its own label even while empty.
                if (item.index == -2) {
                    holder.setText(R.id.tv_user_nick, "老板位")
                } else {
                    holder.setText(R.id.tv_user_nick, "等待上麦")
                }
            }
            // 锁定
            QueueInfo.Status.LOCKING.name -> {
                // 用户头像展示
                holder.setVisible(R.id.iv_user_avatar, false)
                    // 用户坑位状态展示
                    .setVisible(R.id.iv_user_stats, true).setText(R.id.tvGiftPrice, "0")
                    .setBackgroundResource(R.id.iv_user_stats, R.mipmap.ic_mic_locked) // 锁麦状态
                if (item.index == -2) {
                    holder.setText(R.id.tv_user_nick, "老板位")
                } else {
                    holder.setText(R.id.tv_user_nick, "等待上麦")
                }
            }
            else -> {
                holder.setText(R.id.tv_user_nick, "等待上麦")
                    // 用户头像展示
                    .setVisible(R.id.iv_user_avatar, false)
                    // 用户坑位状态展示
                    .setVisible(R.id.iv_user_stats, true).setText(R.id.tvGiftPrice, "0")

            }
        }
    }

    /**
     * Rebinds every row so each seat's cover reflects the new mode.
     */
    fun chooseMode(choose: Boolean) {
        chooseMode = choose
        notifyDataSetChanged()
    }

    /**
     * Pulses the view from half to full size on both axes, one cycle per second, forever; the set
     * goes into the view's tag so the next bind can cancel it.
     */
    private fun startAnim(v: View) {
        val anim1 = ObjectAnimator.ofFloat(v, "scaleY", 0.5f, 1.0f)
        anim1.repeatCount = ValueAnimator.INFINITE
        val anim2 = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1.0f)
        anim2.repeatCount = ValueAnimator.INFINITE
        val animatorSet = AnimatorSet()
        animatorSet.play(anim1).with(anim2)
        animatorSet.duration = 1000
        animatorSet.start()
        v.tag = animatorSet
    }
}
