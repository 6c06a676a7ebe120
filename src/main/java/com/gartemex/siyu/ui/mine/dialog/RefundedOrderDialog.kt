/*
 * Shows a bottom-anchored dialog with a non-cyclic wheel of three fixed refund reasons and reports
 * the one the user picks. On confirm, the wheel's current index selects a string from reasons,
 * which is passed to dialogListener with code 1 before the dialog closes; cancel only closes it.
 * The window's size and gravity are set in onActivityCreated because the dialog's window exists by
 * then.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.contrarywind.view.WheelView
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter

class RefundedOrderDialog : BaseDialogFragment<String>() {


    /**
     * The wheel adapter and the confirm handler both use this list, so a wheel index always maps
     * to the same string here; reordering entries changes both together.
     */
    private val reasons: ArrayList<String> = ArrayList<String>().apply {
        add("大神未反应")
        add("协商一致退款")
        add("大神没时间")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME,R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width fills the screen and height is 184 dp converted to pixels, e.g. 552 px at density
        // 3.0.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (184 * context!!.resources.displayMetrics.density).toInt())
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_wheel_list_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = "退款原因"

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // dismissAllowingStateLoss avoids the IllegalStateException plain dismiss can throw
            // once the host's state has been saved.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val content = reasons[requireView().findViewById<WheelView>(R.id.wvList).currentItem]
            // Code 1 marks a confirmed choice; this dialog sends no other code.
            dialogListener?.onClick(1,content)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<WheelView>(R.id.wvList).isCyclic = false
        requireView().findViewById<WheelView>(R.id.wvList).adapter = ArrayStringWheelAdapter(reasons)
        // Starting at index 0 means confirming without scrolling returns the first reason.
        requireView().findViewById<WheelView>(R.id.wvList).currentItem = 0

    }

}
