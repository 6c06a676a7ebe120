/*
 * Shows a two-column grid of store goods, loaded page by page from the goods collection endpoint
 * and filtered by the type argument set through instance. Setup runs on first visibility and links
 * swipe-to-refresh and load-more to the shared page counter and the mGoods list behind the
 * adapter. onRefresh resets page to 1 and onLoadMore advances it, and both call getData. The
 * getData callbacks replace or append results, and they roll page back when a later page is empty
 * or fails.
 */
package com.gartemex.siyu.ui.store.fragment

import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.store.activity.StoreGoodsDetailActivity
import com.gartemex.siyu.ui.store.adapter.StoreGoodsAdapter
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody

import kotlinx.android.synthetic.main.fragment_store_list.*

class StoreListFragment : BaseFragment() {

    companion object {
        /**
         * The type goes into the arguments bundle under "type"; an empty type makes getData
         * request topState goods instead.
         */
        fun instance(type: String): Fragment {
            val fragment = StoreListFragment()
            val bundle = bundleOf("type" to type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Lazy, so arguments are read on first use; a missing or null value becomes an empty string.
    private val type: String by lazy {
        arguments?.getString("type", "") ?: ""
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_store_list
    }

    // 1-based number sent as pageNo, increased before each load-more request.
    var page = 1

    override fun onFirstVisibleToUser() {
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(context ?: throw NullPointerException(), 2)
        mRecyclerView.adapter = adapter
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.isEnableLoadMore = true
        val view = layoutInflater.inflate(R.layout.view_empty_layout, mRecyclerView, false)
        view.findViewById<TextView>(cn.kt.baselib.R.id.tvContent).text = "还没有相关的商品"
        adapter.setEmptyView(view)

        mSwipeRefreshLayout.setOnRefreshListener {
            onRefresh()
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            onLoadMore()
        }
        // Indexes mGoods directly, which is the same list the adapter was built with.
        adapter.setOnItemClickListener { _, _, position ->
            val goods = mGoods[position]
            startActivity<StoreGoodsDetailActivity>("data" to goods)
        }

        showDialog()
        getData()
    }

    private val mGoods = ArrayList<StoreGoodsBean>()
    private val adapter: StoreGoodsAdapter by lazy {
        StoreGoodsAdapter(mGoods)
    }

    private fun getData() {
        val data = mutableMapOf<String, Any>("pageNo" to page, "pageSize" to 10)
        // With no type the featured goods are requested
        if (type.isNotEmpty()) {
            data["type"] = type
        } else {
            data["topState"] = "YES"
        }
        Api.get().post("user/goods/collection", toRequestBody(data))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<StoreGoodsBean>>(this) {
                override fun onSuccess(bean: ArrayList<StoreGoodsBean>?, msg: String?) {
                    // A first-page result replaces the list, so a refresh that returns nothing
                    // leaves the list empty.
                    if (page == 1) mGoods.clear()
                    if (bean.isNullOrEmpty()) {
                        // Example: on page 3, an empty result moves page back to 2 and ends
                        // load-more, so a later load-more asks for page 3 again.
                        if (page > 1) {
                            page--
                            adapter.loadMoreModule.loadMoreEnd(true)
                        }
                    } else {
                        if (page > 1) adapter.loadMoreModule.loadMoreComplete()
                        mGoods.addAll(bean)
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(errorCode: Int, msg: String?) {
                    super.onError(errorCode, msg)
                    // Only load-more failures roll page back; a failed first page keeps page at 1
                    // and the current list.
                    if (page > 1) {
                        page--
                        adapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    private fun onRefresh() {
        // Load-more is turned off so it cannot change page while a refresh is loading.
        adapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        getData()
    }

    private fun onLoadMore() {
        // Refresh is turned off so it cannot reset page while a load-more request is loading.
        mSwipeRefreshLayout.isEnabled = false
        page++
        getData()
    }

    // Turns refresh and load-more back on, undoing what onRefresh and onLoadMore switched off.
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = true
        adapter.loadMoreModule.isEnableLoadMore = true
    }
}
