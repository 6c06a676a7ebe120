/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh, load-more and
 * swipe-to-delete. Each request posts the page number, a page size of 10 and the user id. Page 1
 * rebuilds the list with section headers for in-progress and history orders, while later pages
 * append history orders only. A delete goes through the view model, and its "success" value
 * triggers a reload from page 1. onRefresh turns off load-more and onLoadMore turns off
 * pull-to-refresh; onRequestFinish turns both back on.
 */
package com.gartemex.siyu.ui.mine

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.OrderState
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.adapter.OrderAdapter
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.ui.mine.bean.OrderCenterBean
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.dp2px
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.viewmodel.OrderViewModel
import com.example.liv_common_renyu.itemdecoratio.VerticalItemDecoration
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class OrderCenterActivity : TitleActivity() {
    private val viewMode by lazy { ViewModelProvider(this)[OrderViewModel::class.java] }
    /**
     * Holds header rows (itemType 1) mixed with order rows, and adapter positions index it
     * directly, so the click and menu handlers read from this list.
     */
    internal val mOrders = arrayListOf<OrderBean>()
    private val orderAdapter by lazy { OrderAdapter(mOrders) }
    /**
     * Page numbers start at 1. It goes up before a load-more request and goes back down when a
     * later page returns nothing or fails, so the next load-more asks for the same page again.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_center)
        // The view model reports the string "success" after a delete, and the list is then
        // reloaded from the first page instead of removing the row locally.
        viewMode.liveVlue.observe(this) {
            if (it == "success") {
                onRefresh()
            }
        }
        setTitle("订单中心")
        findViewById<SwipeRecyclerView>(R.id.mRecyclerView)?.apply {
            isLongPressDragEnabled = true
            // Every row gets the same single Delete item in its right-hand menu.
            setSwipeMenuCreator { leftMenu, rightMenu, position ->
                val item = SwipeMenuItem(context)
                    .setBackground(R.color.red_100)
                    .setTextColor(Color.WHITE)
                    .setText("    Delete    ")
                    .setWeight(- 2)
                    .setHeight(- 1)
                rightMenu?.addMenuItem(item)
            }
            setOnItemMenuClickListener { menuBridge, adapterPosition ->
                menuBridge?.closeMenu()
                val direction = menuBridge?.direction ?: 0
                val position = menuBridge?.position ?: -1
                // Only the first item of the menu with direction -1 is handled, which is the lone
                // Delete item added above.
                if (direction == -1 && position == 0) {
                    val item = mOrders[adapterPosition]
                    // Only completed, refunded or cancelled orders may be deleted; any other state
                    // gets an information dialog instead.
                    if (when (item.state) {
                            OrderState.COMPLETED -> true
                            OrderState.REFUNDED -> true
                            OrderState.CANCEL -> true
                            else -> false
                        }) {
                        showConfirmDialog("是否删除订单？", "是", "否") { which, _ ->
                            if (which == 1) {
                                // which == 1 is the confirming answer; an order without an id is
                                // skipped with no message.
                                item.orderId?.let { viewMode.deleteOrder(it) }
                            }
                        }
                    } else {
                        showConfirmDialog("当前订单不可删除？", "知道了") { _, _ -> }
                    }
                }
            }
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@OrderCenterActivity)
            addItemDecoration(VerticalItemDecoration(10.dp2px))
            adapter = orderAdapter
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener { onRefresh() }
        // Load-more does not fire when the rows do not fill the screen.
        orderAdapter.checkLoadMoreModule {
            it.isEnableLoadMore = true
            it.isEnableLoadMoreIfNotFullPage = false
            it.setOnLoadMoreListener { onLoadMore() }
        }

        // itemType 1 marks a section header row
        orderAdapter.setOnItemClickListener { adapter, view, position ->
            mOrders[position].apply {
                // Header rows open nothing; only order rows lead to the detail screen.
                if (itemType != 1) {
                    startActivity<UserOrderDetailActivity>("id" to orderId)
                }
            }
        }
        orderAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mOrders[position]
            if (item.itemType != 1) {
                startActivity<UserOrderDetailActivity>("id" to item.orderId)
            }
        }
        showDialog()
        getData()
    }

    private fun getData() {
        Api.get()
            .post(
                "play/order/core/user",
                mapOf("pageNo" to page, "pageSize" to 10, "userId" to loginUser()).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<OrderCenterBean>(this@OrderCenterActivity, null) {
                override fun onSuccess(resData: OrderCenterBean?, message: String?) {
                    // Clearing on page 1 makes a refresh replace the list rather than add to it.
                    if (page == 1)
                        mOrders.clear()
                    if (resData != null) {
                        if (page == 1) {
                            // Headers are added only when their section has entries, so an empty
                            // section leaves no heading behind.
                            if (!resData.haveInHandList.isNullOrEmpty()) {
                                mOrders.add(OrderBean().apply {
                                    itemType = 1
                                    title = "进行中"
                                })
                                mOrders.addAll(resData.haveInHandList!!)
                            }
                            if (!resData.historyList.isNullOrEmpty()) {
                                mOrders.add(OrderBean().apply {
                                    itemType = 1
                                    title = "历史订单".appendSpan("(只显示最近三个月的订单)") { sb ->
                                        sb.size(14).color(this@OrderCenterActivity, R.color.color_99)
                                    }
                                })
                                mOrders.addAll(resData.historyList!!)
                            }
                            // Paging stops when page 1 brings fewer than 10 history orders. For
                            // example, 4 history items means there is no second page to ask for.
                            if ((resData.historyList?.size ?: 0) < 10) {
                                orderAdapter.loadMoreModule.loadMoreEnd(true)
                            }
                        } else {
                            // An empty later page moves page back one step, so the counter matches
                            // the last page that had data.
                            if (resData.historyList.isNullOrEmpty()) {
                                page--
                            } else {
                                mOrders.addAll(resData.historyList!!)
                            }
                            // A full page of 10 keeps load-more open. For example, 7 items on page
                            // 3 ends paging.
                            if ((resData.historyList?.size ?: 0) < 10) {
                                orderAdapter.loadMoreModule.loadMoreEnd()
                            } else {
                                orderAdapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                    } else if (page > 1) {
                        page--
                        orderAdapter.loadMoreModule.loadMoreFail()
                    }
                    // A full redraw is used because page 1 can replace every row, headers
                    // included; the empty-state text then follows the list size.
                    orderAdapter.notifyDataSetChanged()
                    if (mOrders.isEmpty()) {
                        findViewById<TextView>(R.id.tvEmpty).visible()
                    } else {
                        findViewById<TextView>(R.id.tvEmpty).gone()
                    }
                }

                // Turns on the base subscriber's toast for this request.
                override fun showToast(): Boolean = true

                // Only load-more failures roll the page back, since page 1 has nothing to undo.
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    if (page > 1) {
                        page--
                        orderAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })

    }

    /**
     * Load-more is turned off first so that a load-more request cannot run alongside the page-1
     * reload.
     */
    internal fun onRefresh() {
        orderAdapter.checkLoadMoreModule {
            it.isEnableLoadMore = false
        }
        page = 1
        getData()
    }

    /**
     * Pull-to-refresh is turned off while the next page loads, so that a refresh cannot reset page
     * in the middle of the request.
     */
    private fun onLoadMore() {
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        page++
        getData()
    }

    /**
     * Undoes the locks set by onRefresh and onLoadMore, and stops the refresh spinner.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        orderAdapter.checkLoadMoreModule {
            it.isEnableLoadMore = true
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    }
}
