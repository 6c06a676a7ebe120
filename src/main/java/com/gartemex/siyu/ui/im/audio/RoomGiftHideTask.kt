/*
 * Hides rlRoomGiftLayout when run. CustomNotificationObserver posts this task 10000 ms after each
 * ROOM_MARRY broadcast.
 */
package com.gartemex.siyu.ui.im.audio

import androidx.constraintlayout.widget.ConstraintLayout
import cn.kt.baselib.utils.gone
import com.gartemex.siyu.R

internal class RoomGiftHideTask(private val observer: CustomNotificationObserver) : Runnable {

    override fun run() {
        observer.activity.view.findViewById<ConstraintLayout>(R.id.rlRoomGiftLayout)?.gone()
    }

}
