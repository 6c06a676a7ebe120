/*
 * A playerbase cover that draws a play button and a progress bar over the video. Player timer
 * updates and the private -201 event both go to updateUI, which sets the bar's max, its progress
 * and its buffered secondary progress. Player events switch the isPlaying and isCompleted flags
 * and the play button's visibility. Taps on the button, and single-tap gestures, turn those flags
 * into retry, resume or pause requests. The group values "complete_show" and "timer_update_enable"
 * turn gesture handling and progress updates on or off. The listener is registered on bind and
 * removed on unbind, and pending handler work is cleared at the same time.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.BundlePool
import com.kk.taurus.playerbase.log.PLog
import com.kk.taurus.playerbase.player.OnTimerUpdateListener
import com.kk.taurus.playerbase.receiver.BaseCover
import com.kk.taurus.playerbase.receiver.IReceiverGroup
import com.kk.taurus.playerbase.touch.OnTouchGestureListener
import com.kk.taurus.playerbase.utils.TimeUtil

class ControllerCover(context: Context) : BaseCover(context), OnTimerUpdateListener,
    OnTouchGestureListener {

    //消息
    private val MSG_CODE_DELAY_HIDDEN_CONTROLLER = 101
    /**
     * A negative value makes mSeekEventRunnable return without requesting a seek.
     */
    private var mSeekProgress = -1

    //控制拖动屏幕更新进度
    private var mTimerUpdateProgressEnable = true
    private var isPlaying = false
    /**
     * Checked before isPlaying in both the click handler and toggleController, so a finished video
     * always retries.
     */
    private var isCompleted = false
    private var mTimeFormat: String? = null

    //控制手动滑动事件
    private var mGestureEnable = true

    //缓冲进度
    private var mBufferPercentage = 0

    /**
     * Looked up lazily so that getView() already holds the inflated cover layout.
     */
    private val ivPlay: View by lazy {
        getView().findViewById(R.id.ivPlay)
    }

    private val mSeekBar: ProgressBar by lazy {
        getView().findViewById(R.id.mSeekBar)
    }

    /**
     * Nothing changes while progress updates are disabled. The bar's max still holds the last
     * duration, so a different duration triggers a new format.
     */
    override fun onTimerUpdate(curr: Int, duration: Int, bufferPercentage: Int) {
        if (!mTimerUpdateProgressEnable) {
            return
        }
        if (mTimeFormat == null) {
            mTimeFormat = TimeUtil.getFormat(duration)
        } else {
            if (duration != mSeekBar.max) {
                mTimeFormat = TimeUtil.getFormat(duration)
            }
        }
        mBufferPercentage = bufferPercentage
        updateUI(curr, duration)
    }

    private fun updateUI(curr: Int, duration: Int) {
        setSeekProgress(curr, duration)
        setBottomSeekProgress(curr, duration)
    }

    /**
     * The buffer percentage becomes a position: 40 percent of a duration of 200000 gives a
     * secondary progress of 80000.
     */
    private fun setSeekProgress(curr: Int, duration: Int) {
        mSeekBar.max = duration
        mSeekBar.progress = curr
        val percent = mBufferPercentage * 1f / 100
        val buffer = (percent * duration).toInt()
        setSecondProgress(buffer)
    }

    private fun setSecondProgress(secondProgress: Int) {
        mSeekBar.secondaryProgress = secondProgress
    }

    /**
     * Writes the same values to mSeekBar as setSeekProgress does.
     */
    private fun setBottomSeekProgress(curr: Int, duration: Int) {
        mSeekBar.max = duration
        mSeekBar.progress = curr
        val percent = mBufferPercentage * 1f / 100
        val buffer = (percent * duration).toInt()
        mSeekBar.secondaryProgress = buffer
    }

    /**
     * -99015 and -99014 both turn progress updates back on after they have been disabled through
     * "timer_update_enable".
     */
    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        when (eventCode) {
            // player status changed: 4 = paused, 3 = started
            -99031 -> {
                // Handling stops if there is no bundle. Status 4 shows the play button and status
                // 3 hides it and clears the completion flag.
                val status = bundle?.getInt("int_data") ?: return
                if (status == 4) {
                    isPlaying = false
                    visible(ivPlay)
                } else if (status == 3) {
                    isPlaying = true
                    isCompleted = false
                    gone(ivPlay)
                }
            }
            -99001 -> {
                // Resets the buffer, the time format and the bar to zero. It then publishes the
                // bundle's DataSource under "data_source" for the other receivers in the group.
                mBufferPercentage = 0
                mTimeFormat = null
                updateUI(0, 0)
                val source = bundle?.getSerializable("serializable_data") as DataSource?
                groupValue.putObject("data_source", source)
            }
            -99016 -> {
                // Showing the button and marking completion makes the next tap request a retry.
                visible(ivPlay)
                isCompleted = true
            }
            -99015 -> mTimerUpdateProgressEnable = true
            -99014 -> mTimerUpdateProgressEnable =
                true
        }
    }

    override fun onReceiverEvent(eventCode: Int, bundle: Bundle?) {

    }

    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {

    }

    /**
     * -201 carries the position in "int_arg1" and the duration in "int_arg2". Every code returns
     * null.
     */
    override fun onPrivateEvent(eventCode: Int, bundle: Bundle?): Bundle? {
        when (eventCode) {
            -201 -> {
                bundle?.let {
                    val currPosition: Int = it.getInt("int_arg1")
                    val duration: Int = it.getInt("int_arg2")
                    updateUI(currPosition, duration)
                }
            }
        }
        return null
    }

    override fun onReceiverBind() {
        super.onReceiverBind()
        // Paired with the unregister call in onReceiverUnBind.
        groupValue.registerOnGroupValueUpdateListener(mOnGroupValueUpdateListener)
        // A click while playing does nothing. Clicks only retry a finished video or resume a
        // paused one.
        ivPlay.setOnClickListener {
            when {
                isCompleted -> requestRetry(null)
                !isPlaying -> requestResume(null)
            }
        }
    }

    override fun onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow()
        visible(ivPlay)
    }

    override fun onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow()
        // Stops the delayed hide message from firing after the cover leaves the window.
        removeDelayHiddenMessage()
    }

    override fun onReceiverUnBind() {
        super.onReceiverUnBind()
        groupValue.unregisterOnGroupValueUpdateListener(mOnGroupValueUpdateListener)
        removeDelayHiddenMessage()
        mHandler.removeCallbacks(mSeekEventRunnable)
    }

    /**
     * Only the filtered keys reach onValueUpdate. When "complete_show" is true it cancels the
     * pending hide and disables taps, and false enables taps again.
     */
    private val mOnGroupValueUpdateListener = object : IReceiverGroup.OnGroupValueUpdateListener {
        override fun filterKeys(): Array<String> {
            return arrayOf(
                "complete_show",
                "timer_update_enable",
                "data_source",
                "isLandscape",
                "controller_top_enable"
            )
        }

        override fun onValueUpdate(key: String, value: Any) {
            when (key) {
                "complete_show" -> {
                    val complete = value as Boolean
                    if (complete) {
                        setControllerState(false)
                    }
                    setGestureEnable(!complete)
                }
                "timer_update_enable" -> {
                    mTimerUpdateProgressEnable = value as Boolean
                }
                "data_source" -> {

                }
                "isLandscape" -> {

                }
                "controller_top_enable" -> {

                }
            }
        }
    }

    private fun setGestureEnable(enable: Boolean) {
        mGestureEnable = enable
    }

    private fun setControllerState(show: Boolean) {
        if (show) {
            sendDelayHiddenMessage()
        } else {
            removeDelayHiddenMessage()
        }
    }

    /**
     * completed leads to retry, playing leads to pause, and anything else leads to resume.
     */
    private fun toggleController() {
        when {
            isCompleted -> requestRetry(null)
            isPlaying -> requestPause(null)
            else -> requestResume(null)
        }
    }

    private fun sendDelayHiddenMessage() {
        // Removing first leaves at most one pending message, fired 5 seconds later.
        removeDelayHiddenMessage()
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DELAY_HIDDEN_CONTROLLER, 5000)
    }

    private fun removeDelayHiddenMessage() {
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_CONTROLLER)
    }

    /**
     * Runs on the main looper, so setControllerState runs on the UI thread.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_CODE_DELAY_HIDDEN_CONTROLLER -> {
                    PLog.d(tag.toString(), "msg_delay_hidden...")
                    setControllerState(false)
                }
            }
        }
    }

    private val mSeekEventRunnable = Runnable {
        if (mSeekProgress < 0) {
            return@Runnable
        }
        // Sends the seek target to the player under "int_data" through a pooled bundle.
        val bundle = BundlePool.obtain()
        bundle.putInt("int_data", mSeekProgress)
        requestSeek(bundle)
    }

    override fun onCreateCoverView(context: Context): View {
        return View.inflate(context, R.layout.layout_controller_cover, null)
    }

    override fun getCoverLevel(): Int {
        return levelLow(1)
    }

    override fun onDown(event: MotionEvent) {

    }

    override fun onSingleTapConfirmed(event: MotionEvent?) {
        // Disabled while "complete_show" is true.
        if (!mGestureEnable) {
            return
        }
        toggleController()
    }

    override fun onScroll(
        e1: MotionEvent, e2: MotionEvent,
        distanceX: Float, distanceY: Float
    ) {
        if (!mGestureEnable) {
            return
        }
    }

    override fun onDoubleTap(event: MotionEvent) {

    }

    override fun onLongPress(event: MotionEvent) {

    }

    override fun onEndGesture() {

    }


}
