/*
 * Toggles the collect state on click. A YES state calls cancelCollect and any other state calls
 * collect, each with a callback that refreshes the activity. A null state makes the click do
 * nothing.
 */
package com.gartemex.siyu.ui.im.audio

import android.view.View
import android.widget.ImageView
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean

/**
 * 点击收藏点击监听器
 */
internal class CollectClickListener(val activity: BaseAudioActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.mViewModel.mCollectState.value?.let {
            // The collect icon is disabled before the request is sent, so it takes no taps while
            // the request runs.
            activity.view.findViewById<ImageView>(R.id.iv_collect).isEnabled = false
            if (it == StateBoolean.YES) {
                activity.mViewModel.cancelCollect(activity, CancelCollectCallback(this))
            } else {
                activity.mViewModel.collect(activity, CollectCallback(this))
            }
        }
    }

}
