package com.example.liv_common_renyu.listener

import android.os.SystemClock
import android.view.View

/**
 * Click listener that lets one click through and drops the clicks that follow it within
 * [interval] ms (a double tap runs the action once).
 */
abstract class CustomClickListener(private val interval: Long = 800L) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= interval) {
            lastClick = now
            onSingleClick()
        }
    }

    abstract fun onSingleClick()
}
