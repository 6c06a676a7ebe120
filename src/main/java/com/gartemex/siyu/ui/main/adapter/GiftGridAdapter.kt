/*
 * Binds gift grid cells. Ordinary gifts show a price. The gift whose showId equals Const.FREE_ID
 * shows either a claim marker or a countdown until it can be claimed. convert reads and writes the
 * shared Const.FREE_GIFT_NUMBER flag and the Const time fields, so binding a cell can itself
 * switch the free gift to claimable. The running CountDownTimer is kept in stateDownTimerMap under
 * Const.FREE_ID. timerHolder remembers which recycled holder that timer writes into, so the timer
 * can be stopped when the holder is rebound to another gift.
 */
package com.gartemex.siyu.ui.main.adapter

import android.os.CountDownTimer
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.Const
import com.facebook.drawee.view.SimpleDraweeView
import java.text.SimpleDateFormat
import java.util.Date

class GiftGridAdapter(mData: ArrayList<GiftBean>) :
    BaseAdapter<GiftBean>(R.layout.item_grid_gift, mData) {

    /**
     * This class stores entries here only under Const.FREE_ID, so at most one free-gift countdown
     * is tracked.
     */
    var stateDownTimerMap: MutableMap<String, CountDownTimer> = LinkedHashMap()

    /**
     * The holder the tracked countdown updates; convert compares against it by identity, not
     * equality.
     */
    private var timerHolder: BaseViewHolder? = null

    override fun convert(holder: BaseViewHolder, item: GiftBean) {
        holder.getView<View>(R.id.rootLayout).setSelected(item.selected)
        // Despite its name, this is the image view; its alpha dims the free gift to 0.5 while it
        // is locked and restores it to 1 otherwise.
        val runnable = holder.getView<SimpleDraweeView>(R.id.imageView).apply {
            setImageURI(item.showImg)
            if (item.selected) {
                // The animation replays on every bind of a selected item, so refreshing that
                // position animates it again.
                playAnim(this)
            }
        }
        holder.setText(R.id.tvName, item.name)
        if (item.showId == Const.FREE_ID) {
            holder.setGone(R.id.tvPrice,true)
                .setGone(R.id.tvFree,false)
                .setGone(R.id.tvLeftTime,true)
                .setGone(R.id.tvNumber,true)
                .setText(R.id.tvLeftTime,"")
            // 可领取就直接显示
            if (Const.FREE_GIFT_NUMBER == 0) {
                // 不可领取
                val l = (Const.FREE_GIFT_TIME + Const.FREE_ISSUE_TIME)
                // Remaining milliseconds until claimable: if FREE_GIFT_TIME + FREE_ISSUE_TIME lies
                // 90,000 ms ahead of now this is 90000, and a negative value means the time has
                // already passed.
                val time = l - System.currentTimeMillis()

                // Cancel the earlier countdown first, so a rebind does not leave two timers
                // writing into the same views.
                var mTime: CountDownTimer? = stateDownTimerMap[Const.FREE_ID]
                if (mTime != null) {
                    mTime.cancel()
                    mTime = null
                }
                if (time < 0) {
                    // 可领取
                    runnable.alpha = 1f
                    // Marks the gift claimable globally, so later binds take the direct branch
                    // without computing a time.
                    Const.FREE_GIFT_NUMBER = 1
                   holder.setGone(R.id.tvNumber,false)
                } else {
                    runnable.alpha = 0.5f
                    holder.setGone(R.id.tvLeftTime,false)
                    mTime = object : CountDownTimer(time, 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            val totalSec = millisUntilFinished / 1000
                            // Formats remaining time as mm:ss, e.g. 90,500 ms gives 90 s and
                            // "01:30"; minutes are not wrapped into hours, so 3,700 s shows
                            // "61:40".
                            val startTime = (totalSec / 60).toString().padStart(2, '0') + ":" +
                                (totalSec % 60).toString().padStart(2, '0')
                            // Seconds are rounded down, so the last second reads "00:00" and is
                            // treated as finished here rather than waiting for the timer's own
                            // onFinish.
                            if (startTime == "00:00") {
                                // 可领取
                                onFinish()
                            } else {
                                holder.setGone(R.id.tvLeftTime,false)
                                    .setText(R.id.tvLeftTime, startTime)
                            }
                        }

                        override fun onFinish() {
                            Const.FREE_GIFT_NUMBER = 1
                            runnable.alpha = 1f
                            holder.setGone(R.id.tvNumber,false)
                                .setGone(R.id.tvLeftTime,true)
                        }
                    }
                    mTime.start()
                    // Stored so that the next bind of the free gift, or a rebind of this holder to
                    // another gift, can cancel it.
                    stateDownTimerMap[Const.FREE_ID] = mTime
                    timerHolder = holder
                }
            } else {
                // 可领取
                runnable.alpha = 1f
               holder.setGone(R.id.tvNumber,false)
            }
        } else {
            // The holder that ran the countdown now shows a paid gift, so the timer is removed and
            // cancelled to stop it rewriting this cell.
            if (timerHolder === holder) {
                stateDownTimerMap.remove(Const.FREE_ID)?.cancel()
                timerHolder = null
            }
            runnable.alpha = 1f

            holder.setGone(R.id.tvPrice,false)
                .setText(R.id.tvPrice, item.priceQuota.format())
                .setGone(R.id.tvFree,true)
                .setGone(R.id.tvLeftTime,true)
                .setGone(R.id.tvNumber,true)
        }
    }

    /**
     * Grows the view from 70% to full size around its centre over 300 ms; with fillAfter false no
     * transform is kept afterwards, which matches the end scale anyway.
     */
    private fun playAnim(view: View) {
        val scaleAnimation =
            ScaleAnimation(0.7f, 1.0f, 0.7f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 300
        scaleAnimation.fillAfter = false
        view.startAnimation(scaleAnimation)

    }
}
