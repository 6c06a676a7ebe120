/*
 * Passes the result state of a cancel-collect request to the activity's refreshCollectState.
 */
package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.net.StateBoolean

internal class CancelCollectCallback(private val listener: CollectClickListener) : (StateBoolean) -> Unit {

    override fun invoke(state: StateBoolean) {
        listener.activity.refreshCollectState(state)
    }

}
