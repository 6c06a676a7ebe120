/*
 * Plays one video whose URL comes from a serializable intent extra, with loading and controller
 * covers attached to the video view. onCreate builds the receiver group and installs an event
 * handler that records whether the last assist event was a user pause, then starts playback; none
 * of this runs when the extra is missing or of another type. onPause pauses a playing video, and
 * onResume resumes only when the video is not playing and the last assist event was not a user
 * pause, so a video the user paused stays paused.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.UserMediaBean
import com.gartemex.siyu.view.ControllerCover
import com.gartemex.siyu.view.LoadingCover
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.receiver.ReceiverGroup
import com.kk.taurus.playerbase.widget.BaseVideoView
import kotlinx.android.synthetic.main.activity_video_player.*

/**
 * 视频播放
 */
class VideoPlayerActivity : BaseActivity() {

    // Rewritten on every assist event: true only when that event's code is the user-pause code, so
    // any later assist event clears it again.
    private var isUserPause = false
    private val mediaBean: UserMediaBean? by lazy {
        intent.getSerializableExtra("data") as? UserMediaBean
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        immersionBar.transparentStatusBar()
            .statusBarDarkFont(true)
            .titleBar(rlTitle)
            .init()
        // The player setup below runs only when the extra is a UserMediaBean; inside apply, url is
        // read from that bean.
        mediaBean?.apply {
            val receiverGroup = ReceiverGroup()
            receiverGroup.addReceiver("loading_cover", LoadingCover(this@VideoPlayerActivity))
            receiverGroup.addReceiver("controller_cover", ControllerCover(this@VideoPlayerActivity))
            videoView.setReceiverGroup(receiverGroup)
            videoView.setEventHandler(object : OnVideoViewEventHandler() {
                override fun onAssistHandle(assist: BaseVideoView, eventCode: Int, bundle: Bundle?) {
                    super.onAssistHandle(assist, eventCode, bundle)
                    // -66001: pause requested by the user
                    isUserPause = eventCode == -66001
                }
            })
            videoView.setOnPlayerEventListener(NoOpPlayerEventListener)
            val dataSource = DataSource(url)
            videoView.setDataSource(dataSource)
            videoView.start()
        }
        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // A video paused only by onPause is resumed here, while one the user paused stays paused
        // after returning.
        if (!videoView.isPlaying && !isUserPause) {
            videoView.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (videoView.isPlaying) {
            videoView.pause()
        }
    }

    override fun onDestroy() {
        // Stop playback and release the player before the activity is torn down.
        videoView.stop()
        videoView.stopPlayback()
        super.onDestroy()
    }
}
