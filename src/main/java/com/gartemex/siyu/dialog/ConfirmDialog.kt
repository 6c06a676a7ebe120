/*
 * Shows a centered two-button confirmation dialog. Its title, message, button labels, left-button
 * and title visibility, and cancelability all come from the arguments Bundle under the companion
 * keys. onCreate picks the frameless style, onActivityCreated sizes the window and applies the
 * cancel rules, onCreateView inflates the layout, and onViewCreated fills the views and wires the
 * buttons. Arguments are read only in these callbacks, so they must be set before the dialog is
 * shown.
 */
package com.gartemex.siyu.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R

class ConfirmDialog : BaseDialogFragment<String>() {

    companion object {
        const val LEFT = "left"
        const val MSG = "msg"
        const val RIGHT = "right"
        const val HIDE_LEFT = "hideLeft"
        const val HIDE_TITLE = "hideTitle"
        const val TITLE = "title"
        const val CANCELABLE = "cancelable"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let { window ->
            window.setLayout(
                context?.let { (315 * it.resources.displayMetrics.density).toInt() } ?: 0,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(Gravity.CENTER)
        }
        when {
            // When CANCELABLE is present, one value drives both outside-touch and back-key
            // cancelling. Without it, only outside-touch cancelling is switched on and back-key
            // behaviour is left as it was.
            arguments?.containsKey(CANCELABLE) == true -> {
                val cancelable = arguments?.getBoolean(CANCELABLE) ?: true
                dialog?.setCanceledOnTouchOutside(cancelable)
                dialog?.setCancelable(cancelable)
            }
            else -> {
                dialog?.setCanceledOnTouchOutside(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_confirm_msg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each key is applied only when present, so any key left out keeps the layout's own text
        // or visibility.
        if (arguments != null) {
            when {
                arguments?.containsKey(LEFT) == true -> {
                    requireView().findViewById<TextView>(R.id.tv_left).apply {
                        text = arguments?.getString(LEFT, "")
                    }
                }
            }
            when {
                arguments?.containsKey(HIDE_LEFT) == true -> {
                    // An explicit false shows the left button again, so the key works both ways.
                    if (arguments?.getBoolean(HIDE_LEFT, false) == true) {
                        requireView().findViewById<TextView>(R.id.tv_left).gone()
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_left).visible()
                    }
                }
            }
            when {
                arguments?.containsKey(HIDE_TITLE) == true -> {
                    if (arguments?.getBoolean(HIDE_TITLE, false) == true) {
                        requireView().findViewById<TextView>(R.id.tv_title).gone()
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_title).visible()
                    }
                }
            }
            when {
                arguments?.containsKey(RIGHT) == true -> {
                    requireView().findViewById<TextView>(R.id.tv_right).apply {
                        text = arguments?.getString(RIGHT, "")
                    }
                }
            }
            when {
                // Message and title are read as CharSequence, unlike the String button labels.
                arguments?.containsKey(MSG) == true -> {
                    requireView().findViewById<TextView>(R.id.tv_content).apply {
                        text = arguments?.getCharSequence(MSG, "")
                    }
                }
            }
            when {
                // The title text is set even when HIDE_TITLE has hidden the view, because the two
                // keys are handled independently.
                arguments?.containsKey(TITLE) == true -> {
                    requireView().findViewById<TextView>(R.id.tv_title).apply {
                        text = arguments?.getCharSequence(TITLE, "")
                    }
                }
            }
        }

        // Left reports 0 and right reports 1, both with an empty payload. The listener runs before
        // dismissal, and with a null listener the tap only dismisses.
        requireView().findViewById<TextView>(R.id.tv_left).setOnClickListener {
            dialogListener?.onClick(0, "")
            // Dismisses even after the host has saved its state, where a plain dismiss would
            // throw.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_right).setOnClickListener {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }

}
