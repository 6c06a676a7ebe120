/*
 * Full-screen player for one video whose address comes from the url extra. onCreate attaches a
 * controller cover and a default event handler, then gives the source to the video view. The
 * lifecycle methods pause playback on leaving, resume it on return when the view is in a playback
 * state, and stop it before teardown.
 */
package com.gartemex.siyu.ui.main

import android.net.Uri
import android.os.Bundle

import cn.kt.baselib.activity.BaseActivity

import com.gartemex.siyu.R
import com.gartemex.siyu.view.ControllerCover
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.receiver.ReceiverGroup

import java.io.File

import kotlinx.android.synthetic.main.activity_preview_video.*

class PreviewVideoActivity : BaseActivity() {
    private val url by lazy {
        intent.getStringExtra("url")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_video)
        immersionBar.titleBar(titleLayout).transparentStatusBar().init()
        tvBack.setOnClickListener { finish() }
        val receiverGroup = ReceiverGroup()
        receiverGroup.addReceiver("controller_cover", ControllerCover(this))
        mVideoView.setReceiverGroup(receiverGroup)
        mVideoView.setEventHandler(object : OnVideoViewEventHandler() {})
        if (url.startsWith("file://")) {
            mVideoView.setDataSource(DataSource().apply { setUri(Uri.fromFile(File(url.substring(7)))) })
        } else {
            mVideoView.setDataSource(DataSource(url))
        }
    }

    override fun onPause() {
        super.onPause()
        if (mVideoView.isPlaying) {
            mVideoView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mVideoView.isInPlaybackState) {
            mVideoView.resume()
        }
    }

    override fun onDestroy() {
        mVideoView.stopPlayback()
        super.onDestroy()
    }
}
