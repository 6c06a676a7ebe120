/*
 * Bottom dialog with one non-cyclic wheel that shows the string list passed under the "data"
 * argument, with an optional "title". On confirm it reports the selected index and string to
 * dialogListener and then dismisses. getData copies the argument list into mDatas, which backs the
 * wheel adapter, so the confirm handler reads the same list by wheel position.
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
import com.contrarywind.view.WheelView
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter

class SelectItemDialog : BaseDialogFragment<String>() {

    private val mDatas = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width and a fixed 236dp tall, anchored to the bottom; a tap outside closes it.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            (236 * context!!.resources.displayMetrics.density).toInt()
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_item_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WheelView>(R.id.wheelView).apply {
            setCyclic(false)
        }
        if (arguments?.containsKey("title") == true) {
            val title = arguments?.getString("title")
            requireView().findViewById<TextView>(R.id.tvTitle).apply {
                text = title
            }
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val view = requireView().findViewById<WheelView>(R.id.wheelView)
            // getOrNull handles an empty mDatas (no "data" key, or a null list), so confirming
            // then just dismisses without a callback.
            val item = mDatas.getOrNull(view.currentItem)
            if (item != null) {
                dialogListener?.onClick(view.currentItem, item)
            }
            dismissAllowingStateLoss()
        }
        getData()
    }

    private fun getData() {
        // Without a "data" key the wheel gets no adapter and mDatas stays empty.
        if (arguments?.containsKey("data") == true) {
            val data = arguments?.getStringArrayList("data")
            // Clearing first keeps mDatas equal to the argument list, so wheel positions line up
            // with list indices.
            mDatas.clear()
            if (data != null) {
                mDatas.addAll(data)
            }
            requireView().findViewById<WheelView>(R.id.wheelView)
                .setAdapter(ArrayStringWheelAdapter(mDatas))
        }
    }
}
