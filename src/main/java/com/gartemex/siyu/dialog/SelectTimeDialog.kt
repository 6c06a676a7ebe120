/*
 * Shows a bottom-anchored date picker and reports the chosen date back through dialogListener.
 * Optional "max", "min" and "date" arguments set up the picker once the view exists, and then
 * fixed styling is applied. Confirm sends the picker's current value with code 1 and closes the
 * dialog. Cancel only closes it.
 */
package com.gartemex.siyu.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.widget.MDatePicker
import com.gartemex.siyu.R

class SelectTimeDialog : BaseDialogFragment<String>() {

    /**
     * Keep copies of the bounds read from arguments; when a key is absent the picker's own bound
     * is left untouched.
     */
    private var max: Long = 0
    private var min: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no frame, the look comes entirely from R.style.Dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            // Set here because the dialog's window exists by now; it spans the full width, fits
            // its content in height and sits at the bottom.
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.window?.setGravity(Gravity.BOTTOM)
            it.setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments
        bundle?.let {
            // Each argument is applied only if its key is present, so callers may pass any subset
            // of max, min and date.
            if (it.containsKey("max")) {
                max = it.getLong("max", 0)
                requireView().findViewById<MDatePicker>(R.id.mDatePicker).setMaxDate(max)
            }
            if (it.containsKey("min")) {
                min = it.getLong("min", 0)
                requireView().findViewById<MDatePicker>(R.id.mDatePicker).setMinDate(min)
            }
            if (it.containsKey("date")) {
                val date = it.getString("date", "")
                requireView().findViewById<MDatePicker>(R.id.mDatePicker).setDate(date)
            }
        }

        // Styling runs after the arguments, whether or not any were given.
        requireView().findViewById<MDatePicker>(R.id.mDatePicker).setDividerHeight(0)
        requireView().findViewById<MDatePicker>(R.id.mDatePicker).setTextSize(14F)

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The date is read at tap time, so the last scrolled value is sent; with no
            // dialogListener the choice is dropped but the dialog still closes.
            dialogListener?.onClick(1, requireView().findViewById<MDatePicker>(R.id.mDatePicker).getDate())
            dismissAllowingStateLoss()
        }
    }
}
