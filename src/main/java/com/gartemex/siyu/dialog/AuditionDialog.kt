/*
 * Shows a bottom-anchored, full-width dialog that lets the user listen to a recorded audio file
 * before sending or discarding it. The file and its length come from the fragment arguments. The
 * play label toggles playback through a NetEase AudioPlayer, and the player's callbacks rewrite
 * the same label with either elapsed seconds or the idle prompt. Send reports to dialogListener
 * and closes; the record button only closes.
 */
package com.gartemex.siyu.dialog

import android.media.AudioManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.util.bindLifeCycle
import com.netease.nimlib.sdk.media.player.AudioPlayer
import com.netease.nimlib.sdk.media.player.OnPlayListener
import java.io.File

class AuditionDialog : BaseDialogFragment<String>() {

    /**
     * Read once from the "file" argument; null if the key is missing or the value is not a File,
     * and then play() does nothing.
     */
    private val file by lazy {
        if (arguments?.containsKey("file") == true) {
            arguments?.getSerializable("file") as? File
        } else null
    }

    /**
     * Treated as milliseconds by every label, which divide it by 1000; falls back to 0 when the
     * argument is absent.
     */
    private val length by lazy {
        if (arguments?.containsKey("length") == true) {
            arguments?.getLong("length") ?: 0L
        } else 0L
    }

    /**
     * Created on first access, which is the listener registration in onViewCreated, and handed to
     * bindLifeCycle with this fragment's lifecycle.
     */
    private val player by lazy {
        AudioPlayer(context).apply {
            bindLifeCycle(this,lifecycle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        val window = dialog?.window
        // Full width at the bottom of the screen, with height sized to the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        // Back presses and outside taps are ignored, so only the buttons can close the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_audition_audio, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvRecord).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvPlay).setOnClickListener {
            // The same view both starts and stops playback; stopping leads back to the idle label
            // through the interrupt or completion callback.
            if (player.isPlaying) {
                player.stop()
            } else play()
        }
        requireView().findViewById<TextView>(R.id.tvSend).setOnClickListener {
            // Code 1 with an empty payload means send; the listener is notified before the dialog
            // closes.
            dialogListener?.onClick(1,"")
            dismissAllowingStateLoss()
        }
        player.setOnPlayListener(object : OnPlayListener{
            override fun onPrepared() {

            }

            override fun onCompletion() {
                // Completion, interruption and error all restore the idle label with the total
                // length.
                requireView().findViewById<TextView>(R.id.tvPlay).text = "点击播放 ${length / 1000}\""
            }

            override fun onInterrupt() {
                requireView().findViewById<TextView>(R.id.tvPlay).text = "点击播放 ${length / 1000}\""
            }

            override fun onError(errorMsg: String?) {
                requireView().findViewById<TextView>(R.id.tvPlay).text = "点击播放 ${length / 1000}\""
            }

            override fun onPlaying(progress: Long) {
                // Whole seconds played so far, truncated; for example, a progress of 3400 shows
                // 3".
                requireView().findViewById<TextView>(R.id.tvPlay).text = "${progress / 1000}\""
            }

        })
        // Initial label; for example, a length of 12500 gives 12500 / 1000 = 12.
        requireView().findViewById<TextView>(R.id.tvPlay).text = "点击播放 ${length / 1000}\""
    }

    private fun play() {
        file?.let {
            player.setDataSource(it.path)
            // Plays on the music stream from the file's path.
            player.start(AudioManager.STREAM_MUSIC)
        }
    }
}
