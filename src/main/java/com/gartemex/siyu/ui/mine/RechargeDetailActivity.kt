/*
 * Shows a paged bill of one wallet's records, ten rows per request. page tracks the last page
 * asked for. A pull-to-refresh resets it to 1, and a load-more raises it by one. Each success adds
 * its rows to mDatas, or replaces them on page 1, and sets the load-more footer state. A failure
 * or an empty later page steps page back, so the next load-more asks for the same page again.
 * onRequestFinish stops the refresh spinner after every request.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RechargeType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.adapter.RechargeInfoAdapter
import com.gartemex.siyu.ui.mine.bean.RechargeDetailBean
import com.gartemex.siyu.ui.mine.bean.RechargeDetailInfo
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody

/**
 * Bill of one wallet (extra "rechargeType": coins or diamonds), ten rows a page
 * (Api.GET_USER_RECHARGE_DETAIL_LIST → RechargeDetailInfo.bankDetailList), shown by RechargeInfoAdapter.
 */
class RechargeDetailActivity : TitleActivity() {

    private val rechargeType by lazy {
        // If the extra is missing or is the wrong type, the bill falls back to
        // RECHARGE_FICTITIOUS.
        intent.getSerializableExtra("rechargeType") as? RechargeType ?: RechargeType.RECHARGE_FICTITIOUS
    }
    private val mDatas = ArrayList<RechargeDetailBean>()
    /**
     * The adapter gets the wallet type so it formats rows for that kind of wallet.
     */
    private val adapter by lazy { RechargeInfoAdapter(mDatas).apply { showType = rechargeType } }
    private val refresh by lazy { findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout) }
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_base_recycler)
        setTitle("账单")
        findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(this@RechargeDetailActivity)
            adapter = this@RechargeDetailActivity.adapter
        }
        refresh.setOnRefreshListener {
            // The old rows are cleared only when page 1 arrives, so a failed refresh keeps the
            // current list.
            page = 1
            getData()
        }
        adapter.checkLoadMoreModule {
            // Load-more stays off while the first page does not fill the screen.
            it.isEnableLoadMoreIfNotFullPage = false
            it.setOnLoadMoreListener {
                // The page is raised before the request; onSuccess and onError undo it when
                // needed.
                page++
                getData()
            }
        }
        // A loading dialog covers the first load, and onRequestFinish follows it.
        showDialog()
        getData()
    }

    private fun getData() {
        Api.get().post(
            Api.GET_USER_RECHARGE_DETAIL_LIST, mapOf(
                "userId" to loginUser(this),
                "type" to rechargeType.name,
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<RechargeDetailInfo>(this) {
                override fun onSuccess(data: RechargeDetailInfo?, msg: String?) {
                    val list = data?.bankDetailList ?: arrayListOf()
                    if (page == 1) mDatas.clear()
                    mDatas.addAll(list)
                    adapter.notifyDataSetChanged()
                    adapter.checkLoadMoreModule {
                        // A short page ends loading; for example, 4 rows on page 2 give
                        // loadMoreEnd(false), and 3 rows on page 1 give loadMoreEnd(true). A full
                        // 10 rows allow more.
                        if (list.size < 10) it.loadMoreEnd(page == 1) else it.loadMoreComplete()
                    }
                    // An empty later page steps back; for example, if page 3 is empty, page
                    // returns to 2, and the next load-more asks for 3 again.
                    if (list.isEmpty() && page > 1) page--
                }

                // Network, parse and server-code failures all end here.
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // A failed refresh of page 1 keeps page at 1 and changes no footer state.
                    if (page > 1) {
                        page--
                        adapter.checkLoadMoreModule { it.loadMoreFail() }
                    }
                }
            })
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // This stops the pull-to-refresh spinner whether the request succeeded or failed.
        refresh.isRefreshing = false
    }
}
