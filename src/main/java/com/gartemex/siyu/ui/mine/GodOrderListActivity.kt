/*
 * Shows the orders taken by the signed-in user, split into an "in progress" section and a history
 * section. Each section starts with a header row whose itemType is 1. request() subscribes by
 * itself and returns null, filling mDatas inside its callback. onRefresh sets page back to 1 and
 * onLoadMore increases it before calling request(). Only page 1 carries the in-progress list and
 * the headers, while later pages only add history rows. Tapping a child view opens the customer's
 * profile, opens the refusal screen, or agrees to a refund. A refund agreement reloads the list
 * once the server accepts it.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.mine.adapter.GodOrderAdapter
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.ui.mine.bean.OrderCenterBean
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import io.reactivex.Flowable
import okhttp3.ResponseBody

class GodOrderListActivity : RecyclerActivity<OrderBean>() {

    override val adapter by lazy { GodOrderAdapter(mDatas) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("接单记录")
        adapter.setOnItemClickListener { _, _, pos ->
            val item = mDatas[pos]
            // Header rows (itemType 1) hold no order, so tapping them does nothing. Any other row
            // opens the order detail with request code 2.
            if (item.itemType != 1)
                startActivityForResult<GodOrderDetailActivity>(2, "id" to item.orderId)
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = mDatas[position]
            when (view.id) {
                R.id.image -> startActivity<UserInfoActivity>("id" to item.userId)
                R.id.chat -> startActivityForResult<RefuseRefundedActivity>(0, "id" to (item.orderId ?: ""))
                R.id.agree -> agreeRefunded(item.orderId ?: "")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 10 from a child screen closes this list as well, passing RESULT_OK back to
        // the screen that opened it.
        if (resultCode == 10) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        // The list only reloads when the refusal screen (request code 0) returns OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 0)
            onRefresh()
    }

    override fun request(): Flowable<ResponseBody>? {
        Api.get().post(
                "play/order/core/player",
                mapOf(
                        "pageNo" to page,
                        "pageSize" to 10,
                        "userId" to loginUser()
                ).toRequestBody()
        ).defaultScheduler()
                .subscribe(object : RespSubscriber<OrderCenterBean>(this@GodOrderListActivity, null) {

                    override fun onSuccess(t: OrderCenterBean?, msg: String?) {
                        // Page 1 replaces the whole list. Later pages append to it.
                        if (page == 1) mDatas.clear()
                        if (t != null) {
                            if (page == 1) {
                                // Each section gets its header only when it has rows, so an empty
                                // section leaves no bare header behind.
                                if (t.haveInHandList != null && t.haveInHandList.isNotEmpty()) {
                                    mDatas.add(OrderBean().also { a -> a.itemType = 1 }.also { a -> a.title = "进行中" })
                                    mDatas.addAll(t.haveInHandList)
                                }
                                if (t.historyList != null && t.historyList.isNotEmpty()) {
                                    mDatas.add(
                                        OrderBean().also { a -> a.itemType = 1 }
                                            .also { a ->
                                                a.title = "历史订单".appendSpan("(只显示最近三个月的订单)") { sb ->
                                                    sb.size(14).color(this@GodOrderListActivity, R.color.color_99)
                                                }
                                            }
                                    )
                                    mDatas.addAll(t.historyList)
                                }
                                // Pages hold 10 rows. For example, 7 history rows on page 1 means
                                // no more pages are expected, so load-more is ended right away.
                                if ((t.historyList?.size ?: 0) < 10)
                                    adapter.loadMoreModule.loadMoreEnd(true)
                            } else {
                                // An empty later page moves page back by one, so the counter stays
                                // on the last page that actually returned data.
                                if (t.historyList.isNullOrEmpty()) {
                                    page--
                                } else {
                                    mDatas.addAll(t.historyList)
                                }
                                // A short page (fewer than 10 history rows) ends load-more. A full
                                // page leaves it open for the next page.
                                if ((t.historyList?.size ?: 0) < 10)
                                    adapter.loadMoreModule.loadMoreEnd()
                                else
                                    adapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                        // This runs even when t is null, so the empty-view hint is still set after
                        // a blank reply.
                        adapter.notifyDataSetChanged()
                        setEmptyView("暂无订单")
                    }

                    override fun showToast() = true

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                        // A failed load-more moves page back by one and marks the load as failed,
                        // so a retry asks for the same page again. A failure on page 1 leaves page
                        // and the list unchanged.
                        if (page > 1) {
                            page--
                            adapter.loadMoreModule.loadMoreFail()
                        }
                    }
                })
        // The list is filled by the subscriber above, so no flowable is handed back.
        return null
    }

    override fun onRefresh() {
        // Load-more is switched off while page 1 is fetched again.
        adapter.checkLoadMoreModule { it.isEnableLoadMore = false }
        page = 1
        request()
    }

    override fun onLoadMore() {
        // Pull-to-refresh is disabled while the next page is fetched, so a refresh cannot reset
        // page in the middle of that request.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        page++
        request()
    }

    /**
     * A blocking dialog is shown while the request runs. On success, the whole list is reloaded
     * from page 1 to show the changed order state.
     */
    private fun agreeRefunded(id: String) {
        showDialog()
        Api.get().put(
                "play/soDispute/player/agree",
                mapOf(
                        "userId" to loginUser(),
                        "orderId" to id
                ).toRequestBody()
        ).defaultScheduler()
                .subscribe(object : RespSubscriber<JsonElement>(this@GodOrderListActivity, null) {

                    override fun onSuccess(t: JsonElement?, msg: String?) {
                        onRefresh()
                    }

                    override fun showToast() = true
                })
    }
}
