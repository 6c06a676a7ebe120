/*
 * Counts down in one-second steps and posts the remaining whole seconds through a single-shot live
 * event, posting 0 at the end; onCleared cancels the timer.
 */
package com.gartemex.siyu.viewmodel

import android.os.CountDownTimer
import androidx.lifecycle.ViewModel
import com.gartemex.siyu.event.SingleLiveEvent

class CountDownTimerViewModel : ViewModel() {
    val mElapsedTime = SingleLiveEvent<Long>()
    var maxSecond = 60L

    /**
     * Built lazily on the first startTimer, so maxSecond must be set before that; later changes
     * are ignored.
     */
    private val timer by lazy {

        object : CountDownTimer(1000 * maxSecond, 1000) {
            override fun onFinish() {
                mElapsedTime.postValue(0)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59999 ms left posts 59.
                val second = millisUntilFinished / 1000
                mElapsedTime.postValue(second)
            }
        }
    }

    override fun onCleared() {//定时器切记要在onCleared这个方法中释放，否则会出现内存泄漏
        super.onCleared()
        try {
            // Reading timer here builds it if startTimer was never called.
            timer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun startTimer() {
        timer.start()
    }

}
