/*
 * Shows an order's progress as five step images from an inflated layout, where a selected image
 * marks a reached step. The constructor selects only the first step. updateStepInfo then
 * recomputes all five from the order state: a step is selected only when the step before it is
 * selected and the state is not the one that stops just before it.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.gartemex.siyu.R
import com.gartemex.siyu.net.OrderState
import com.gartemex.siyu.ui.mine.bean.OrderBean

class OrderStepInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Attaching the layout to this view makes the step images its children, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.view_order_step_info, this, true)

        val step1ImageView = findViewById<ImageView>(R.id.step1)
        step1ImageView.isSelected = true

    }


    fun updateStepInfo(orderBean: OrderBean){
        val step1ImageView = findViewById<ImageView>(R.id.step1)
        step1ImageView.isSelected = orderBean.state != OrderState.IDLE

        val step2ImageView = findViewById<ImageView>(R.id.step2)
        // Example of the chain: for WAITING_LIST, steps 1 and 2 are selected and steps 3 to 5 are
        // not. A state that matches none of these checks selects all five steps.
        step2ImageView.isSelected = step1ImageView.isSelected && orderBean.state != OrderState.PENDING_PAYMENT

        val step3ImageView = findViewById<ImageView>(R.id.step3)
        step3ImageView.isSelected = step2ImageView.isSelected && orderBean.state != OrderState.WAITING_LIST

        val step4ImageView = findViewById<ImageView>(R.id.step4)
        step4ImageView.isSelected = step3ImageView.isSelected && orderBean.state != OrderState.TO_BE_SERVED

        val step5ImageView = findViewById<ImageView>(R.id.step5)
        step5ImageView.isSelected = step4ImageView.isSelected && orderBean.state != OrderState.IN_SERVICE

    }

}
