package com.gartemex.siyu.audioplay

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cn.kt.baselib.BaseLib
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl

/**
 * The one player of voice intros (a url or a local file path): a new play stops the one before,
 * and playback stops when a bound screen is paused or destroyed.
 */
class NormalAudioControl private constructor() : BaseAudioControl<String>(BaseLib.context, false),
    LifecycleEventObserver {

    override fun startPlayAudioDelay(delayMillis: Long, t: String?, listener: AudioControlListener?, audioStreamType: Int) {
        if (t.isNullOrEmpty()) return
        startAudio(AudioPlayable(t), listener, audioStreamType, true, delayMillis)
    }

    /** Stops playback when the screen owning [lifecycle] pauses or goes away. */
    fun bindLifeCycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> stopAudio()
            Lifecycle.Event.ON_DESTROY -> {
                stopAudio()
                source.lifecycle.removeObserver(this)
            }
            else -> {}
        }
    }

    companion object {
        private val single by lazy { NormalAudioControl() }

        @JvmStatic
        fun getInstance(): NormalAudioControl = single
    }
}
