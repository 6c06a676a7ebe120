/*
 * Bottom dialog wrapping an MDatePicker that the caller sets up through optional arguments: "max"
 * and "min" as Long bounds and "date" as a String starting value. The picker's divider height and
 * text size are set after the arguments are applied. Confirm passes the picker's date to
 * dialogListener at position 1 and dismisses; cancel only dismisses.
 */
package com.gartemex.siyu.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.MDatePicker
import com.gartemex.siyu.R

/**
 * 选择日期
 */
class SelectMarryTimeDialog :
    BaseDialogFragment<String>() {

    private var max: Long = 0L
    private var min: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // A tap outside does not close this dialog, so the cancel and confirm buttons are the
        // on-screen ways out; the height wraps the content.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_time, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).visible()
        // Each setting is applied only when its key is present, so a missing bound or date leaves
        // the picker's own value in place. max and min are stored in fields but are read only
        // here.
        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey("max")) {
                max = bundle.getLong("max")
                requireView().findViewById<MDatePicker>(R.id.mDatePicker).apply {
                    setMaxDate(max)
                }
            }
            if (bundle.containsKey("min")) {
                min = bundle.getLong("min")
                requireView().findViewById<MDatePicker>(R.id.mDatePicker).apply {
                    setMinDate(min)
                }
            }
            if (bundle.containsKey("date")) {
                val date = bundle.getString("date", "")
                requireView().findViewById<MDatePicker>(R.id.mDatePicker).apply {
                    setDate(date)
                }
            }
        }

        // The styling runs whether or not any arguments were supplied.
        requireView().findViewById<MDatePicker>(R.id.mDatePicker).apply {
            setDividerHeight(0)
            setTextSize(14f)
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The result is whatever the picker's date property holds when confirm is tapped.
            dialogListener?.onClick(
                1,
                requireView().findViewById<MDatePicker>(R.id.mDatePicker).date
            )
            dismissAllowingStateLoss()
        }
    }
}
