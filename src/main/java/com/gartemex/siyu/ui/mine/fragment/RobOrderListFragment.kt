/*
 * Shows a paged list of orders loaded from "play/order/rob/collection" and lets the user accept
 * one through its byCall child view. All wiring happens in onFirstVisibleToUser: the list adapter,
 * pull-to-refresh, load-more, the item click, and a NIM custom-notification observer. The shared
 * state page, count and mDatas is read and changed by the getData callbacks, so each refresh or
 * load-more only sets page and calls getData. A NEW_ROB_ORDER notification shows a tip whose click
 * reloads page 1. The observer registered on first visibility is removed in onDestroy.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.adapter.GodRobOrderAdapter
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.CustomNotification
import org.json.JSONObject

class RobOrderListFragment : BaseFragment() {

    /**
     * Number of NEW_ROB_ORDER notifications since the last successful page-1 load; it is shown in
     * the tip text and reset to 0 when page 1 arrives.
     */
    internal var count = 0

    /**
     * Page index starting at 1. loadMore raises it before the request, and an empty or failed
     * result lowers it again, so the next load-more asks for the same page.
     */
    internal var page = 1
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    internal val mDatas = arrayListOf<OrderBean>()
    internal val mAdapter by lazy {
        GodRobOrderAdapter(mDatas)
    }


    // Counts incoming new rob-order notifications and shows the tip bar
    private val observer: Observer<CustomNotification> by lazy {
        object : Observer<CustomNotification> {

            override fun onEvent(message: CustomNotification) {
                // Any failure, from JSON parsing or from requireView once the view is gone, is
                // caught and ignored.
                try {
                    val content = message.content
                    val jsonObject = JSONObject(content)
                    // optString gives an empty string when "code" is absent, so such messages are
                    // skipped.
                    val type = jsonObject.optString("code")
                    if (type == "NEW_ROB_ORDER") {
                        count++
                        requireView().findViewById<TextView>(R.id.tvTips).text = "有最新${count}单更新！"
                        requireView().findViewById<TextView>(R.id.tvTips).visible()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    private val systemMessageObserver: MsgServiceObserve by lazy {
        NIMClient.getService(MsgServiceObserve::class.java)
    }


    override fun onFirstVisibleToUser() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // The same lazy observer instance is passed in onDestroy with false, which lets the
        // unregister match this registration.
        systemMessageObserver.observeCustomNotification(observer, true)
        requireView().findViewById<TextView>(R.id.tvTips).setOnClickListener {
            onRefresh()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener { onRefresh() }
        mAdapter.loadMoreModule.setOnLoadMoreListener { loadMore() }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mDatas[position]
            when (view.id) {
                R.id.byCall -> {
                    // A null orderId is sent as an empty string.
                    acceptOrder(item.orderId ?: "")
                }
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
            .apply {
                // Posting defers the first load until the view is laid out, so the refresh spinner
                // shows while page 1 loads.
                post {
                    this.isRefreshing = true
                    getData()
                }
            }
    }


    private fun getData() {
        Api.get().post(
            "play/order/rob/collection",
            mapOf(
                "userId" to loginUser,
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(
                object : RespSubscriber<ArrayList<OrderBean>>(this) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(data: ArrayList<OrderBean>?, message: String) {
                        // Page 1 replaces the list and clears the tip. Later pages append.
                        if (page == 1) {
                            mDatas.clear()
                            count = 0
                            requireView().findViewById<TextView>(R.id.tvTips).gone()

                        }
                        // An empty page ends load-more. For example, if page 3 comes back empty,
                        // page drops back to 2.
                        if (data.isNullOrEmpty()) {
                            mAdapter.notifyDataSetChanged()
                            mAdapter.checkLoadMoreModule {
                                it.loadMoreEnd()
                            }
                            if (page > 1) {
                                page--
                            }
                        } else {
                            mDatas.addAll(data)
                            mAdapter.notifyDataSetChanged()
                            mAdapter.checkLoadMoreModule {
                                // A first page with fewer than 10 items, e.g. 7, cannot have a
                                // second page, so load-more ends at once. Otherwise more pages may
                                // exist.
                                if (page == 1 && mDatas.size < 10) {
                                    it.loadMoreEnd(true)
                                } else {
                                    it.loadMoreComplete()
                                }
                            }
                        }
                        // The empty view is set again after every success; the adapter shows it
                        // only while mDatas is empty.
                        setEmptyView()
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        // Undo the page step from loadMore so a failed page is requested again.
                        if (page > 1) {
                            page--
                        }
                    }

                })
    }

    internal fun setEmptyView() {
        // Inflated against the RecyclerView for layout params but not attached to it; the adapter
        // takes ownership.
        val emptyView =
            layoutInflater.inflate(
                R.layout.view_empty_layout,
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView), false
            )
        emptyView.findViewById<TextView>(cn.kt.baselib.R.id.tvContent)?.text = "订单空空如也~"
        mAdapter.setEmptyView(emptyView)
    }


    internal fun onRefresh() {
        page = 1
        getData()
    }

    private fun loadMore() {
        page++
        getData()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Stops the swipe spinner after a request ends, whether it was started by a pull or by the
        // first load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing =
            false
    }

    private fun acceptOrder(orderId: String) {
        showDialog()
        Api.get().put(
            "play/order/accept",
            mapOf(
                "userId" to loginUser, "orderId" to orderId
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(data: JsonElement?, message: String) {
                    // Reload from page 1 so the list reflects the accepted order.
                    onRefresh()
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }

            })


    }

    override fun contentViewId(): Int {
        return R.layout.framgent_rob_dispatch_order_list
    }

    override fun onDestroy() {
        systemMessageObserver.observeCustomNotification(observer, false)
        super.onDestroy()
    }

}
