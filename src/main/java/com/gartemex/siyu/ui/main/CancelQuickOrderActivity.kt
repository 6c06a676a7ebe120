/*
 * Lets the user pick one of four fixed cancellation reasons and cancel the order passed in the
 * intent under "data". The adapter renders mReasons, and the click listener keeps at most one of
 * them selected. A Handler loop started in onCreate rewrites a countdown tip every second until
 * onDestroy removes its message. Submitting sends a delete request with the user id, order id and
 * chosen reason. CancelOrderSubscriber then closes this screen with RESULT_OK on success.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.os.Handler
import android.os.Message

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.QuickOrderInfo
import com.gartemex.siyu.ui.main.bean.ReportReason
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setSelected
import com.gartemex.siyu.util.toRequestBody

import kotlinx.android.synthetic.main.activity_cancel_quick_order.*

import splitties.toast.toast

class CancelQuickOrderActivity : TitleActivity(), Handler.Callback
{
    // Read lazily, on first use. The cast throws if the extra is missing or of another type.
    private val mOrder by lazy { intent.getSerializableExtra("data") as QuickOrderInfo }
    val mReasons = ArrayList<ReportReason>()
    private val mAdapter by lazy {
        object : BaseAdapter<ReportReason>(R.layout.item_list_report_reason, mReasons)
        {
            override fun convert(helper: BaseViewHolder, item: ReportReason)
            {
                helper.setText(R.id.tvContent, item.value).setSelected(R.id.tvContent, item.isSelected)
            }
        }
    }
    private val mHandler by lazy {
        Handler(this)

    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_quick_order)
        setTitle("取消订单")

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val reason = mReasons[position]
            // Tapping the already selected reason changes nothing and skips the redraw.
            if (reason.isSelected) return@setOnItemClickListener
            // Other selections are cleared so exactly one stays selected. cancelOrder relies on
            // this when it takes the first selected reason.
            for (r in mReasons)
            {
                if (r.isSelected)
                {
                    r.isSelected = false
                }
            }
            reason.isSelected = true
            mAdapter.notifyDataSetChanged()
        }
        mReasons.add(ReportReason("订单内容填写错误"))
        mReasons.add(ReportReason("已经找到新的大神"))
        mReasons.add(ReportReason("受到大神攻击"))
        mReasons.add(ReportReason("与大神协商一致取消订单"))

        mAdapter.notifyDataSetChanged()
        // Starts the countdown loop. Each message 0 handled reschedules itself in handleMessage.
        mHandler.sendEmptyMessage(0)

        tvSubmit.setOnClickListener {
            cancelOrder()
        }
    }

    private fun cancelOrder()
    {
        val reason = mReasons.firstOrNull { it.isSelected }
        if (reason == null)
        {
            toast("请选择取消原因")
            return
        }
        showDialog(null, false)
        // A null orderId is sent as an empty string.
        Api.get().delete("play/arrange/cancel", mapOf("userId" to loginUser(), "orderId" to mOrder.orderId.orEmpty(), "mark" to reason.value).toRequestBody())
            .defaultScheduler()
            .subscribe(CancelOrderSubscriber(true, this, null, this, null, this@CancelQuickOrderActivity))

    }

    override fun handleMessage(msg: Message): Boolean
    {
        if (msg.what == 0)
        {
            // Seconds left until endTime. A null endTime counts as 0, which gives a negative
            // delay.
            val delay = ((mOrder.endTime ?: 0L) - System.currentTimeMillis()) / 1000
            // Minutes use integer division: 150 s left shows "2", 59 s shows "0", and any negative
            // value shows "0".
            val text = if (delay < 0) "0" else (delay / 60).toString()
            tvTip.text = "请尽快选好大神，将在" + text + "分钟后自动取消订单"
            // Re-posts itself every second, so the tip keeps updating while the activity lives.
            mHandler.sendEmptyMessageDelayed(0, 1000)
        }

        return true
    }

    override fun onDestroy()
    {
        // Removes the pending tick so the loop stops and no longer updates views after destroy.
        mHandler.removeMessages(0)
        super.onDestroy()
    }

}
