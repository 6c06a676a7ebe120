/*
 * Shows a paged list in a RecyclerView, with pull-to-refresh and load-more, for subclasses that
 * supply the layout, adapter and request. onCreate wires the views and adapter and, if request()
 * is non-null, sends the first request. Refresh resets page to 1 and load-more increments it, and
 * both go through doRequest. Results land in mDatas, which is cleared on page 1 and appended to
 * otherwise, and page is rolled back when a later page fails or comes back empty. onRequestFinish
 * restores the load-more and swipe states that the two entry points toggled.
 */
package com.gartemex.siyu.ui.base

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.checkLoadMoreModule

import io.reactivex.Flowable

import java.lang.reflect.ParameterizedType

import okhttp3.ResponseBody

/**
 * Description: 带上拉，下拉刷新的Recycler基类
 */
abstract class RecyclerCustomActivity<T> : TitleActivity(),
    OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * RecyclerView
     */
    var mRecyclerView: RecyclerView? = null
    /**
     * Rows gathered across pages; cleared only when a page-1 response succeeds.
     */
    protected val mDatas: ArrayList<T> = ArrayList()

    /**
     * 下拉刷新view
     */
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * 当前页码
     */
    protected var page = 1

    /**
     * 返回请求
     */
    protected abstract fun request(): Flowable<ResponseBody>?

    /**
     * 初始化布局
     */
    protected abstract fun getLayoutID(): Int

    /**
     * 获取adapter
     */
    protected abstract fun getAdapter(): BaseQuickAdapter<T, BaseViewHolder>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutID())
        mRecyclerView = findViewById(R.id.recyclerView)
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        mRecyclerView?.setHasFixedSize(true)
        mRecyclerView?.layoutManager = layoutManager()
        mRecyclerView?.adapter = getAdapter()

        // isEnableLoadMoreIfNotFullPage is false, so a first page shorter than the screen does not
        // trigger loading more by itself.
        if (enableLoadMore()) {
            getAdapter().checkLoadMoreModule {
                it.isEnableLoadMore = enableLoadMore()
                it.isEnableLoadMoreIfNotFullPage = false
                it.setOnLoadMoreListener(this@RecyclerCustomActivity)
            }
        }

        initView()
        // A null request() means there is nothing to load, so no dialog is shown and no request is
        // sent.
        if (request() != null) {
            showDialog()
            doRequest()
        }
    }

    protected open fun layoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    protected open fun initView() {

    }

    /**
     * 设置空布局
     */
    protected open fun setEmptyView(view: View) {
        getAdapter().setEmptyView(view)
    }

    /**
     * 设置空布局
     * @param text 空布局文案
     * @param top 顶部图片
     * @param layoutId 空布局xml文件
     */
    protected open fun setEmptyView(
        text: CharSequence,
        @DrawableRes top: Int = 0,
        @LayoutRes layoutId: Int = R.layout.view_empty_layout
    ) {
        // The RecyclerView is given as parent only so layout params resolve; attachToRoot is
        // false, so the adapter holds the view instead.
        val emptyView = layoutInflater.inflate(layoutId, mRecyclerView, false)
        val tvContent = emptyView.findViewById<TextView>(cn.kt.baselib.R.id.tvContent)
        tvContent?.run {
            this.text = text
            this.setCompoundDrawablesWithIntrinsicBounds(0, top, 0, 0)
        }
        getAdapter().setEmptyView(emptyView)
    }

    /**
     * 是否启用加载更多,默认启用
     */
    protected open fun enableLoadMore(): Boolean {
        return true
    }

    override fun onRefresh() {
        if (request() != null) {
            // Load-more is switched off during a refresh so both kinds of request cannot run at
            // once; onRequestFinish switches it back on.
            getAdapter().checkLoadMoreModule {
                it.isEnableLoadMore = false
            }
            page = 1
            doRequest()
        }
    }

    override fun onLoadMore() {
        if (enableLoadMore() && request() != null) {
            // Pull-to-refresh is blocked while the next page loads, then re-enabled in
            // onRequestFinish.
            mSwipeRefreshLayout?.isEnabled = false
            page++
            doRequest()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun doRequest() {
        //获取泛型参数的列表type
        val type =
            (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        val mRequest = request()
        mRequest?.defaultScheduler()
            ?.subscribe(object : RespSubscriber<T>(this, type) {
                override fun onSuccess(data: T?, msg: String?) {
                    // An unchecked cast; the response data is taken to be a list of T.
                    val list: ArrayList<T>? = data as ArrayList<T>?
                    if (page == 1) {
                        mDatas.clear()
                    }
                    if (!list.isNullOrEmpty()) {
                        mDatas.addAll(list)
                        getAdapter().notifyDataSetChanged()
                        getAdapter().checkLoadMoreModule {
                            // Example: a first page of 7 rows gives 7 < 10, so loadMoreEnd(true)
                            // is called; a first page of 10 rows, or any later non-empty page,
                            // calls loadMoreComplete.
                            if (page == 1 && mDatas.size < 10) {
                                it.loadMoreEnd(true)
                            } else {
                                it.loadMoreComplete()
                            }
                        }
                    } else {
                        getAdapter().notifyDataSetChanged()
                        getAdapter().checkLoadMoreModule {
                            it.loadMoreEnd()
                        }
                        // With an empty later page, the page number goes back, e.g. from 3 to 2,
                        // so the next load-more asks for page 3 again.
                        if (page > 1) {
                            page--
                        }
                    }
                    afterRequest()
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // The same rollback happens on error; page 1 is never decremented.
                    if (page > 1) {
                        page--
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }

    /**
     * 请求结束之后
     */
    protected open fun afterRequest() {

    }

    /**
     * Puts load-more back to the subclass setting and stops the refresh spinner, undoing the
     * changes made in onRefresh and onLoadMore.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        getAdapter().checkLoadMoreModule {
            it.isEnableLoadMore = enableLoadMore()
        }
        mSwipeRefreshLayout?.isEnabled = true
        mSwipeRefreshLayout?.isRefreshing = false
    }
}
