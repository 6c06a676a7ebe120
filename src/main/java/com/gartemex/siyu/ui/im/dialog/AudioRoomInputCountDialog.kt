/*
 * Shows a full-width dialog at the bottom of the screen that asks for a count. It checks that the
 * count is present and at least 1, then passes it as a string to dialogListener with code 1 and
 * closes. The soft keyboard for the input field is hidden as part of dismissal.
 */
package com.gartemex.siyu.ui.im.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.util.hideSoftWindow
import splitties.toast.toast

class AudioRoomInputCountDialog : BaseDialogFragment<String>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it must be in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only after the dialog has been created, so its size and bottom gravity
        // are applied here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_audio_room_input_count, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // Spaces at either end are trimmed before checking. An empty value, or one below 1
            // such as "0", shows a toast and keeps the dialog open.
            val count = requireView().findViewById<EditText>(R.id.etContent).text.toString().trim()
            if (count.isEmpty()) {
                toast("请输入打赏数量")
                return@setOnClickListener
            } else if (count.toInt() < 1) {
                toast("打赏数量不得小于1")
                return@setOnClickListener
            }
            // With no listener set, the dialog still closes and the count is dropped.
            if (dialogListener != null) {
                dialogListener?.onClick(1, count)
            }
            dismissAllowingStateLoss()
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        // The keyboard is hidden here so it is closed whether the dialog goes away by an outside
        // tap or by the confirm button.
        hideSoftWindow(requireView().findViewById(R.id.etContent))
        super.onDismiss(dialog)
    }
}
