/*
 * Shows a centered, cancelable dialog with a knighthood grade name and a background image, both
 * taken from its arguments. Style is set in onCreate, before the dialog exists. The window is
 * sized once the dialog exists, and soft input is set in onStart.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R
import com.facebook.drawee.view.SimpleDraweeView

class GameKnighthoodDialog : BaseDialogFragment<String>() {


    /**
     * Read once, on first access; an empty string when the argument is missing.
     */
    val gradeName by lazy {
        arguments?.getString("gradeName") ?: ""
    }

    val backGroundUrl by lazy {
        arguments?.getString("backGroundUrl") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, hence onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full screen width, height fitted to content; done here because the dialog window exists
        // by now.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_room_knighthood, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // dismissAllowingStateLoss does not throw if the state has already been saved.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvName).text = gradeName
        requireView().findViewById<SimpleDraweeView>(R.id.ivThumb).setImageURI(backGroundUrl)

    }

    override fun onStart() {
        super.onStart()
        // Keeps the keyboard hidden on show and resizes the window if input appears.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
