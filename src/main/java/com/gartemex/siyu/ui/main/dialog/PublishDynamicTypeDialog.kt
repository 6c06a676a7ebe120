/*
 * Bottom-anchored, full-width dialog that asks whether to publish an image or a video. Each choice
 * reports its code through dialogListener and then dismisses; cancel dismisses without calling the
 * listener.
 */
package com.gartemex.siyu.ui.main.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R

class PublishDynamicTypeDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog) // dialog的样式
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            // Width fills the screen and height follows the inflated layout.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
        }
        // Tapping outside dismisses the dialog, again with no listener call.
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_publish_dynamic_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_image).setOnClickListener {
            // Code 0 means the image option was chosen.
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_video).setOnClickListener {
            // Code 1 means the video option was chosen.
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Closing here leaves dialogListener uncalled, so the host receives no choice.
            dismissAllowingStateLoss()
        }
    }
}
