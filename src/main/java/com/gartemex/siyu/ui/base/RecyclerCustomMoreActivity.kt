/*
 * Abstract base screen for a paged list with swipe-to-refresh and load-more, built on a quick
 * adapter. onCreate wires the views and adapter and, when request() is non-null, starts the first
 * load through doRequest. The subclass fetches the data itself and hands each page to
 * showListData, which merges it into mDatas and sets the load-more state. onRefresh and onLoadMore
 * change page before calling doRequest, and each locks out the other gesture until onRequestFinish
 * turns both back on.
 */
package com.gartemex.siyu.ui.base

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.kt.baselib.activity.TitleActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.util.checkLoadMoreModule

import io.reactivex.Flowable

import okhttp3.ResponseBody

abstract class RecyclerCustomMoreActivity<T, K> : TitleActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener {
    var mRecyclerView: RecyclerView? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Holds every row shown so far. It is cleared only when page 1 arrives, so later pages append.
     */
    protected val mDatas = ArrayList<K>()

    /**
     * One-based number of the page being requested. Subclasses read it inside doRequest.
     */
    protected var page = 1
    /**
     * The base class calls this only to test for null, which decides whether loading happens at
     * all. The fetch itself is left to doRequest.
     */
    protected abstract fun request(): Flowable<ResponseBody>?
    protected abstract fun getAdapter(): BaseQuickAdapter<K, BaseViewHolder>

    @get:LayoutRes
    protected abstract val layoutID: Int
    protected open fun layoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    protected open fun enableLoadMore(): Boolean {
        return true
    }

    protected open fun afterRequest() {}
    open fun doRequest() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutID)
        mRecyclerView = findViewById(R.id.recyclerView)
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        mRecyclerView?.setHasFixedSize(true)
        mRecyclerView?.layoutManager = layoutManager()
        mRecyclerView?.adapter = getAdapter()
        if (enableLoadMore()) {
            getAdapter().checkLoadMoreModule {
                it.isEnableLoadMore = enableLoadMore()
                // Stops load-more from firing when the first page does not fill the screen.
                it.isEnableLoadMoreIfNotFullPage = false
                it.setOnLoadMoreListener(this@RecyclerCustomMoreActivity)
            }
        }
        initView()
        //初始化数据
        if (request() != null) {
            showDialog()
            doRequest()
        }
    }

    protected open fun initView() {}

    open fun showListData(data: ArrayList<K>) {
        if (page == 1) {
            mDatas.clear()
        }
        if (data.isNotEmpty()) {
            mDatas.addAll(data)
            getAdapter().notifyDataSetChanged()
            getAdapter().checkLoadMoreModule {
                // With fewer than 10 rows on the first page, such as 7, the list is marked as
                // ended. With 10 or more it stays open for the next page.
                if (page == 1 && mDatas.size < 10)
                    it.loadMoreEnd(true)
                else
                    it.loadMoreComplete()
            }
        } else {
            getAdapter().notifyDataSetChanged()
            getAdapter().checkLoadMoreModule {
                it.loadMoreEnd()
            }
            // Steps back past an empty page so the next load-more asks for the same number again.
            // For example, page 3 comes back empty, page drops to 2, and the next scroll requests
            // 3.
            if (page > 1) --page
        }
        afterRequest()
    }

    protected open fun setEmptyView(view: View) {
        getAdapter().setEmptyView(view)
    }

    protected open fun setEmptyView(
        text: CharSequence,
        top: Int = 0,
        layoutId: Int = R.layout.view_empty_layout
    ) {
        val emptyView: View = layoutInflater.inflate(layoutId, mRecyclerView, false)
        emptyView.findViewById<TextView?>(cn.kt.baselib.R.id.tvContent)?.let {
            it.text = text
            it.setCompoundDrawablesWithIntrinsicBounds(0, top, 0, 0)
        }
        getAdapter().setEmptyView(emptyView)
    }

    override fun onRefresh() {
        if (request() != null) {
            getAdapter().checkLoadMoreModule {
                // Load-more stays off while a refresh resets page to 1. onRequestFinish turns it
                // back on.
                it.isEnableLoadMore = false
            }
            page = 1
            doRequest()
        }
    }

    override fun onLoadMore() {
        if (enableLoadMore() && request() != null) {
            mSwipeRefreshLayout?.let {
                // Disables pull-to-refresh during a page fetch so a refresh cannot reset page
                // mid-load.
                it.isEnabled = false
            }
            page++;
            doRequest()
        }
    }

    override fun onRequestFinish() {
        // Re-enables both gestures and stops the refresh spinner, whichever one started the
        // request.
        super.onRequestFinish()
        getAdapter().checkLoadMoreModule {
            it.isEnableLoadMore = enableLoadMore()
        }

        mSwipeRefreshLayout?.let {
            it.isEnabled = true
        }

        mSwipeRefreshLayout?.let {
            it.isRefreshing = false
        }
    }
}
