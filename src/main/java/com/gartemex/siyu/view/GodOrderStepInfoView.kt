/*
 * Renders a four-step order progress bar by toggling the selected state of four images. Each step
 * is lit only if the previous one is lit and the order's state is not the one that stops the chain
 * there.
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

class GodOrderStepInfoView @JvmOverloads
constructor(
    context: Context, attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attr,
    defStyleAttr
) {

    init {
        (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_god_order_step_info,
            this,
            true
        )

        // Step one is shown as selected until updateStepState runs.
        findViewById<ImageView>(R.id.step1).isSelected = true
    }


    fun updateStepState(order: OrderBean) {
        // Example: TO_BE_SERVED selects step1 and step2, while step3 and step4 stay unselected.
        // IDLE or PENDING_PAYMENT leaves all four unselected.
        findViewById<ImageView>(R.id.step1).isSelected = order.state != OrderState.IDLE && order.state != OrderState.PENDING_PAYMENT
        findViewById<ImageView>(R.id.step2).isSelected = findViewById<ImageView>(R.id.step1).isSelected && order.state != OrderState.WAITING_LIST
        findViewById<ImageView>(R.id.step3).isSelected = findViewById<ImageView>(R.id.step2).isSelected && order.state != OrderState.TO_BE_SERVED
        findViewById<ImageView>(R.id.step4).isSelected = findViewById<ImageView>(R.id.step3).isSelected && order.state != OrderState.IN_SERVICE
    }




}
