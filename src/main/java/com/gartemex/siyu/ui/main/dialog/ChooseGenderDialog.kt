/*
 * Shows a bottom-anchored, non-cyclic wheel of three genders and hands the chosen Gender to the
 * base dialog's listener. The wheel rows are built from mGender in the same order, so the wheel
 * position on confirm indexes straight back into that array. Cancel and taps outside only dismiss
 * the dialog.
 */
package com.gartemex.siyu.ui.main.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.kt.baselib.fragment.BaseDialogFragment

import com.contrarywind.view.WheelView
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter

class ChooseGenderDialog : BaseDialogFragment<Gender>() {
    /**
     * This order fixes the wheel order: row 0 is ALL, row 1 FEMALE and row 2 MALE.
     */
    private val mGender = arrayOf(
        Gender.ALL,
        Gender.FEMALE,
        Gender.MALE
    )
    private val uid: String by lazy {
        arguments?.getString("id") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width -1 fills the screen, and the height is 184 dp in pixels, e.g. 184 × 2.0 = 368 px
        // at density 2.0.
        dialog?.window?.setLayout(-1, (184 * context!!.resources.displayMetrics.density).toInt())
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_wheel_list_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = "性别"
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The wheel position maps directly into mGender because getData built the rows from it
            // in the same order.
            val select = mGender[requireView().findViewById<WheelView>(R.id.wvList).getCurrentItem()]
            // Action code 1 carries the chosen Gender to the listener.
            dialogListener?.onClick(1, select)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<WheelView>(R.id.wvList).setCyclic(false)
        getData()
    }

    private fun getData() {
        // ALL keeps its value as its label and the other two get a suffix, so there is still one
        // label per mGender entry.
        val strs = mGender.map { if (it == Gender.ALL) it.value else it.value + "生" }
        requireView().findViewById<WheelView>(R.id.wvList).adapter = ArrayStringWheelAdapter(ArrayList(strs))
        requireView().findViewById<WheelView>(R.id.wvList).setCurrentItem(0)
    }
}
