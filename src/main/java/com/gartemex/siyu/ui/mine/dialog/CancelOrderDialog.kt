/*
 * Lets the user cancel an order by choosing a reason on a wheel and sending it to the server. The
 * order id comes from the "id" argument and is empty if it is absent. On confirm, the wheel's
 * current index picks the reason text, a progress dialog appears, and a PUT to play/order/cancel
 * carries the reason, order id and logged-in user. CancelOrderInlinedResponse handles the result
 * by notifying the dialog's listener and closing the dialog.
 */
package com.gartemex.siyu.ui.mine.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import com.contrarywind.view.WheelView
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

class CancelOrderDialog : BaseDialogFragment<String>() {

    private val mId: String by lazy {
        arguments?.getString("id") ?: ""
    }

    /**
     * The wheel index is used directly as an index into this list, so the list's order sets what
     * each position means. Index 0, the first reason, is selected when the dialog opens.
     */
    private val reasons = arrayListOf(
            "不想下单了",
            "尝试性操作",
            "我临时有事",
            "订单信息填写错误",
            "大神未响应",
            "大神无法提供服务",
            "大神要求取消订单"
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog is full width and 184 dp tall, which is 552 px at density 3.0. It is anchored
        // to the bottom of the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (184 * context!!.resources.displayMetrics.density).toInt())
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_wheel_list_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            cancelOrder()
        }

        // With cycling off, the wheel stops at the first and last reason, so currentItem always
        // stays within the list.
        view.findViewById<WheelView>(R.id.wvList).isCyclic = false
        view.findViewById<WheelView>(R.id.wvList).adapter = ArrayStringWheelAdapter(reasons)
        view.findViewById<WheelView>(R.id.wvList).currentItem = 0
    }

    private fun cancelOrder() {
        // This needs the fragment's view to exist. It is only reached from the tv_sure click
        // listener, which runs while the view is attached.
        val mark = reasons[view!!.findViewById<WheelView>(R.id.wvList).currentItem]
        showPD("取消中...")
        Api.get().put("play/order/cancel", mapOf("mark" to mark, "orderId" to mId, "userId" to loginUser()).toRequestBody())
            .defaultScheduler()
                .subscribe(CancelOrderInlinedResponse(true, this, null, this))
    }

}
