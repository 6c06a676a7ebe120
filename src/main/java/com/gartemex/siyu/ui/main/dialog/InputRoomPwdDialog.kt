/*
 * A centred dialog that asks for a room password. Confirm hands the trimmed, non-empty text to
 * dialogListener with code 1 and closes. Empty input shows a toast and keeps the dialog open.
 * Cancel just closes.
 */
package com.gartemex.siyu.ui.main.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import cn.kt.baselib.fragment.BaseDialogFragment

import com.gartemex.siyu.R

import kotlinx.android.synthetic.main.dialog_input_room_pwd.view.*

import splitties.toast.toast

/**
 * 输入房间密码
 */
class InputRoomPwdDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 300dp converted to pixels, so a density of 3 gives 900px. It falls back to
        // -1 (match parent) when there is no context.
        dialog?.window?.setLayout(context?.let { (300 * it.resources.displayMetrics.density).toInt() } ?: -1, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Outside taps are ignored, so only the two buttons close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_input_room_pwd, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        this.view!!.tvSure.setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        // Trimming makes whitespace-only input count as empty.
        val pwd = view?.etContent?.text?.toString()!!.trim()

        if (pwd.isEmpty()) {
            toast("请输入房间密码")
            return
        }

        dialogListener?.onClick(1, pwd)
        dismissAllowingStateLoss()
    }
}
