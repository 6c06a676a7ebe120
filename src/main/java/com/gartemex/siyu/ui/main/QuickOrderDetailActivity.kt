/*
 * Shows a read-only summary of a QuickOrderInfo taken from the intent and keeps a countdown tip up
 * to date until the screen is destroyed. onCreate fills the views and sends message 0. Each time
 * handleMessage handles that message it redraws the tip and schedules the next message, and
 * onDestroy stops the loop by removing pending messages.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.TextView

import cn.kt.baselib.activity.TitleActivity

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.QuickOrderInfo
import com.gartemex.siyu.util.getOrderTime
import com.gartemex.siyu.view.CartNumberView

class QuickOrderDetailActivity : TitleActivity(), Handler.Callback {
    /**
     * The cast throws if the "data" extra is missing or is not a QuickOrderInfo.
     */
    private val mOrder by lazy { this.intent.getSerializableExtra("data") as QuickOrderInfo }
    private val mHandler by lazy { Handler(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_order_detail)
        setTitle("订单详情")
        val cartNumberView = findViewById<CartNumberView>(R.id.cartNum)
        cartNumberView.isEnabled = false
        findViewById<TextView>(R.id.tvSkill).text = mOrder.skillName
        if (!mOrder.skillGradeNames.isNullOrEmpty()) {
            // Only the first grade name is shown, so ["A", "B"] becomes "A及以上".
            findViewById<TextView>(R.id.tvSkillLevel).text = (mOrder.skillGradeNames?.get(0) ?: "") + "及以上"
        }
        findViewById<TextView>(R.id.tvGender).text = mOrder.gender?.value
        findViewById<CartNumberView>(R.id.cartNum).setNumber(mOrder.number)

        findViewById<TextView>(R.id.tvTime).text = mOrder.serviceTime.getOrderTime()
        findViewById<TextView>(R.id.rvTags).text = mOrder.mark

        mHandler.sendEmptyMessage(0)

    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            val endTime = mOrder.endTime ?: 0L
            // Integer division truncates: an endTime 90,000 ms ahead gives diff 90 and time "1". A
            // null endTime becomes 0, which gives a negative diff and "0".
            var diff = (endTime - System.currentTimeMillis()) / 1000
            val time = if (diff < 0) "0" else (diff / 60).toString()

            findViewById<TextView>(R.id.tvTip).text = "请尽快选好大神，将在${time}分钟后自动取消订单"
            // Refresh the remaining time every second
            mHandler.sendEmptyMessageDelayed(0, 1000)
        }
        return true
    }

    override fun onDestroy() {
        // Without this, the message that reposts itself keeps firing after the activity is gone.
        mHandler.removeMessages(0)
        super.onDestroy()
    }
}
