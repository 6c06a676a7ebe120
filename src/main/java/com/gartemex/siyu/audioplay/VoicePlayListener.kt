/*
 * Animates a voice-message TextView from player callbacks. When its first compound drawable is an
 * AnimationDrawable, it starts on prepare or playback and resets on completion, interrupt or
 * error. The text shows elapsed seconds during playback and returns to the duration passed to
 * updateDur. The view is held weakly, so updates are skipped once it is gone.
 */
package com.gartemex.siyu.audioplay

import android.graphics.drawable.AnimationDrawable
import android.widget.TextView
import com.gartemex.siyu.util.reset
import com.netease.nimlib.sdk.media.player.OnPlayListener
import java.lang.ref.WeakReference

class VoicePlayListener(view: TextView) : OnPlayListener {
    private val weakView = WeakReference(view)
    private var mDuration = 0
    fun updateDur(duration: Int) {
        mDuration = duration
    }

    override fun onPrepared() {
        getAnimDrawable()?.start()
    }

    override fun onCompletion() {
        getAnimDrawable()?.reset()
        resetDuration()
    }

    override fun onInterrupt() {
        getAnimDrawable()?.reset()
        resetDuration()
    }

    override fun onError(err: String?) {
        getAnimDrawable()?.reset()
        resetDuration()
    }

    override fun onPlaying(incre: Long) {
        if (getAnimDrawable()?.isRunning != true) {
            getAnimDrawable()?.start()
        }
        weakView.get()?.apply {
            // incre is read as milliseconds and divided as an integer, so 3500 shows as 3".
            text = "${incre / 1000}\""
        }
    }

    private fun getAnimDrawable(): AnimationDrawable? {
        return when {
            weakView.get()?.compoundDrawables.isNullOrEmpty() -> null
            weakView.get()?.compoundDrawables?.get(0) is AnimationDrawable -> {
                weakView.get()?.compoundDrawables?.get(0) as AnimationDrawable
            }
            else -> null
        }
    }

    private fun resetDuration() {
        // With no positive duration set, the last elapsed-seconds text stays in place.
        if (mDuration > 0) {
            weakView.get()?.text = "${mDuration / 1000}\""
        }
    }
}
