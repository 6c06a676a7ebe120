/*
 * Shows a centered dialog with two choices: leave (code 0) or small mode (code 1). Each choice
 * reports its code with an empty string to dialogListener and then dismisses the dialog. The width
 * is the screen width minus a 30 dp margin on each side.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.screenWidth

import com.gartemex.siyu.R

class AudioRoomLeaveDialog : BaseDialogFragment<String>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Converts 30 dp to pixels; at density 3 that is 90, so a 1080 px screen gives a width of
        // 900. With no context the margin is 0.
        val margin = context?.let { (30 * it.resources.displayMetrics.density).toInt() } ?: 0
        val w = screenWidth() - margin * 2
        dialog?.window?.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_audio_room_leave,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvLeave).setOnClickListener {
            dialogListener?.onClick(0, "")
            // dismissAllowingStateLoss still dismisses the dialog when the host's state has
            // already been saved.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvSmallMode).setOnClickListener {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }
}
