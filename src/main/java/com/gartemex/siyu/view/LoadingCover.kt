package com.gartemex.siyu.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.kk.taurus.playerbase.receiver.BaseCover

/**
 * Spinner over the video while a new source loads; hidden once it plays, completes or fails.
 * Event codes are the ones ControllerCover reads.
 */
class LoadingCover(context: Context) : BaseCover(context) {

    override fun onCreateCoverView(context: Context): View = FrameLayout(context).apply {
        addView(ProgressBar(context), FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        visibility = View.GONE
    }

    override fun getCoverLevel(): Int = levelLow(2)

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        when (eventCode) {
            // data source set
            -99001 -> getView().visibility = View.VISIBLE
            // status changed: 3 = started, 4 = paused
            -99031 -> if (bundle?.getInt("int_data") == 3 || bundle?.getInt("int_data") == 4) getView().visibility = View.GONE
            // completed
            -99016 -> getView().visibility = View.GONE
        }
    }

    override fun onReceiverEvent(eventCode: Int, bundle: Bundle?) {}

    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
        getView().visibility = View.GONE
    }
}
