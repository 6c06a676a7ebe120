/*
 * Shows a paged list of candidates for the quick order passed in the intent, with a live countdown
 * to the order's end time, and lets the user pick one, place the order and pay. onCreate connects
 * swipe-refresh and load-more to GameGodListViewModel. Its mUsers results fill mGods, which the
 * adapter shares, and its mAction events clear the loading state. Tapping a row opens a page
 * dialog; confirming it posts the order and opens the pay dialog, and after payment the screen
 * opens the order detail and finishes with RESULT_OK. A Handler ticks every second until endTime
 * passes, then finishes with RESULT_CANCELED.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optDouble
import cn.kt.baselib.utils.optString
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.QuickOrderGodAdapter
import com.gartemex.siyu.ui.main.bean.QuickOrderInfo
import com.gartemex.siyu.ui.main.dialog.QuickOrderGodPageDialog
import com.gartemex.siyu.ui.main.dialog.QuickOrderMoreDialog
import com.gartemex.siyu.ui.main.viewmodel.GameGodListViewModel
import com.gartemex.siyu.ui.mine.UserOrderDetailActivity
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.showPayPlayDialog
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_choose_god_list.*
import splitties.toast.toast

class ChooseGodListActivity : TitleActivity(), Handler.Callback {
    /**
     * The adapter is built on the same mGods list, so changing mGods and then calling
     * notifyDataSetChanged updates the rows.
     */
    private val mAdapter by lazy {
        QuickOrderGodAdapter(
            mGods
        )
    }
    private val mViewModel by lazy { ViewModelProvider(this).get(GameGodListViewModel::class.java) }

    private val mHandler by lazy { Handler(this) }

    /**
     * Requires a QuickOrderInfo under "data" in the intent; the cast throws if it is absent.
     */
    private val mOrder by lazy { intent.getSerializableExtra("data") as QuickOrderInfo }

    private val mGods = ArrayList<UserBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_god_list)
        setTitle("选择大神")
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_more_black, 0)
        tv_right.setOnClickListener { showMoreAction() }
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mSwipeRefreshLayout.setOnRefreshListener {
            // Load-more is turned off during a refresh, and refresh is turned off during
            // load-more, so only one request runs at a time; onRequestFinish turns both back on.
            mAdapter.loadMoreModule.isEnableLoadMore = false
            mViewModel.onRefresh()
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mSwipeRefreshLayout.isEnabled = false
            mViewModel.loadMore()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val god = mGods[position]
            val dialog = QuickOrderGodPageDialog()
            dialog.setDialogListener { action, arg ->
                if (action == 1 && arg != null) {
                    createOrder(arg as UserBean)
                }
            }
            dialog.arguments = bundleOf(
                "user" to god,
                "data" to mOrder
            )
            dialog.show(supportFragmentManager, "page")
        }

        mViewModel.mAction.observe(this, Observer {
            when (it.action) {
                // Action 4 ends the loading state and action 5 shows its message as a toast; other
                // actions are ignored.
                4 -> {
                    onRequestFinish()
                }
                5 -> {
                    toast(it.message.toString())
                }
            }
        })
        mViewModel.mUsers.observe(this, Observer {
            // Page 1 replaces the list and later pages append to it.
            if (it.page == 1) {
                mGods.clear()
            }
            if (!it.list.isNullOrEmpty()) {
                mGods.addAll(it.list!!)
            }
            mAdapter.notifyDataSetChanged()
            // A page with fewer than 10 items counts as the last one. For example, 7 items calls
            // loadMoreEnd, while 10 items calls loadMoreComplete, so another page can still be
            // requested.
            if ((it.list?.size ?: 0) < 10) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.loadMoreModule.loadMoreComplete()
            }
        })
        // Starts the countdown right away, before any data arrives.
        mHandler.sendEmptyMessage(0)
        mViewModel.initRequestBean(mOrder.skillId ?: "", false)
        mViewModel.initByQuickOrder(mOrder)
        getData()
    }

    private fun getData() {
        mViewModel.loadData()
    }

    private fun showMoreAction() {
        mOrder.let {
            val dialog = QuickOrderMoreDialog()
            dialog.arguments = bundleOf(
                "data" to it
            )
            dialog.setDialogListener { action, _ ->
                if (action == 1) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            dialog.show(supportFragmentManager, "more")
        }
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        mAdapter.loadMoreModule.isEnableLoadMore = true
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = true
    }

    private fun createOrder(god: UserBean) {
        // A non-cancelable progress dialog blocks input while the order is posted.
        showDialog(cancelable = false)
        defaultScheduler(
            Api.get().post(
                "play/order",
                mOrder.toRequestBody(god.money ?: 0.0, god.userId ?: "")
            )
        ).subscribe(object : RespSubscriber<JsonObject>(this, null) {
            override fun onSuccess(bean: JsonObject?, msg: String?) {
                // orderMoney, defaulting to 0.0, is the amount passed to the pay dialog.
                val balance = bean?.optDouble("orderMoney") ?: 0.0
                bean?.optDouble("balance")
                val orderId = bean?.optString("showId") ?: ""
                this@ChooseGodListActivity.showPayPlayDialog(
                    orderId, god.imCode, balance
                ) {
                    // Only result 1 from the pay dialog opens the order detail and ends this
                    // screen.
                    if (it == 1) {
                        val intent = Intent(this@ChooseGodListActivity, UserOrderDetailActivity::class.java)
                        fillIntentArguments(intent, arrayOf("id" to orderId))
                        startActivity(intent)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }

            override fun showToast(): Boolean = true
        })
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            // Whole seconds left, truncated by integer division. For example, an endTime 3,725,000
            // ms ahead gives 3725, shown as 1时2分5秒.
            val leave = ((mOrder.endTime ?: 0L) - System.currentTimeMillis()) / 1000
            if (leave <= 0) {
                tvCountDown.text = "倒计时：00时00分00秒"
                toast("订单已超时")
                setResult(Activity.RESULT_CANCELED)
                finish()
                // Returns without rescheduling, so the ticks stop once the order times out.
                return true
            } else {
                tvCountDown.text =
                    "倒计时：${leave / 60 / 60}时${leave / 60 % 60}分${leave % 60}秒"
            }
            // Each tick schedules the next one, so the countdown runs only while time is left.
            mHandler.sendEmptyMessageDelayed(0, 1000)

        }
        return true
    }

    override fun onDestroy() {
        // Removes any pending tick, so no tick touches the views after the activity is destroyed.
        mHandler.removeMessages(0)
        super.onDestroy()
    }
}
