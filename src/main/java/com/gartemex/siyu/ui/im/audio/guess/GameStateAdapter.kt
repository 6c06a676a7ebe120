/*
 * Binds each player row with avatar and score, plus a drawing marker and a play-state marker, and
 * mDrawingUserId picks which row shows the drawing marker.
 */
package com.gartemex.siyu.ui.im.audio.guess

import android.os.CountDownTimer
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.setImageUri

class GameStateAdapter(mData: ArrayList<GuessPeopleBean>) :
    BaseAdapter<GuessPeopleBean>(R.layout.item_game_guess_state, mData) {

    var stateDownTimerMap = mutableMapOf<Int, CountDownTimer>()

    var mDrawingUserId = ""
    override fun convert(holder: BaseViewHolder, item: GuessPeopleBean) {
        holder.apply {
            setImageUri(R.id.ivHead, item.avatar)
            // Only the row whose userId equals mDrawingUserId shows it, and setVisible hides the
            // others while keeping their space.
            setVisible(R.id.tvDrawState, mDrawingUserId == item.userId)
            setText(R.id.tvFractionState, item.integral.toString())
            // When playing is 0, this view is removed from the layout.
            setGone(R.id.viewPlayState, item.playing == 0)
        }
    }
}
