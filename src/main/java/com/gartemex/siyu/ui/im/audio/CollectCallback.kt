/*
 * Handles the collect response by first cancelling the activity's collectDownTimer, if any, and
 * setting it to null, then refreshing the collect state from the result.
 */
package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.net.StateBoolean

/**
 * 收藏状态响应回调
 */
internal class CollectCallback(private val listener: CollectClickListener) : (StateBoolean) -> Unit {

    override fun invoke(state: StateBoolean) {
        listener.activity.collectDownTimer?.run {
            cancel()
            listener.activity.collectDownTimer = null
        }
        listener.activity.refreshCollectState(state)
    }

}
