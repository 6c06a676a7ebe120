/*
 * Counts elapsed seconds upward on the Handler of the thread that builds the ViewModel. startTimer
 * sets the count and schedules a message. Each message adds one, publishes the value and schedules
 * the next. onCleared removes the pending message and drops the handler, which ends the chain.
 */
package com.gartemex.siyu.viewmodel

import android.os.Handler
import android.os.Message
import androidx.lifecycle.ViewModel
import com.gartemex.siyu.event.SingleLiveEvent

class CountUpTimerViewModel : ViewModel() {

    var minSecond = 0L
    val mElapsedTime = SingleLiveEvent<Long>()
    /**
     * Delay in milliseconds between ticks.
     */
    var MSG_COUNT_DOWN: Long = 1000
    val TIMERTYPE = 1000

    var timer: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == TIMERTYPE) {
                minSecond += 1
                // Sets the value directly, so this handler must run on the main thread.
                mElapsedTime.value = minSecond
                // Each tick reschedules itself; the chain stops once onCleared removes the pending tick.
                sendEmptyMessageDelayed(TIMERTYPE, MSG_COUNT_DOWN)
            }
        }
    }

    fun startTimer(startTime: Long = 0L) {
        // Drops any pending tick so that a second startTimer call does not start a parallel chain;
        // startTimer(10) publishes 11 after about one second.
        this.timer?.removeMessages(TIMERTYPE)
        this.minSecond = startTime
       this.timer?.sendEmptyMessageDelayed(TIMERTYPE, MSG_COUNT_DOWN)
    }

    override fun onCleared() {//定时器切记要在onCleared这个方法中释放，否则会出现内存泄漏
        super.onCleared()
        try {
            timer?.removeMessages(TIMERTYPE)
            timer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
