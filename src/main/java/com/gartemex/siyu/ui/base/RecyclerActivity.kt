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
 * 带标题、上拉加载、下拉刷新的列表页基类 (the Activity twin of RecyclerFragment).
 */
abstract class RecyclerActivity<T> : TitleActivity(), OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    abstract val adapter: BaseQuickAdapter<T, BaseViewHolder>
    protected val mDatas: ArrayList<T> = ArrayList()
    protected var page = 1

    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.mRecyclerView) }
    private val mSwipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout) }

    /** 返回请求, null = nothing to load */
    protected abstract fun request(): Flowable<ResponseBody>?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_base_recycler)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        adapter.checkLoadMoreModule {
            it.isEnableLoadMore = enableLoadMore()
            it.isEnableLoadMoreIfNotFullPage = false
            it.setOnLoadMoreListener(this)
        }
        initView()
        // request() runs once here: subclasses that load by themselves return null.
        request()?.let {
            showDialog()
            doRequest(it)
        }
    }

    protected open fun initView() {}

    private fun doRequest(req: Flowable<ResponseBody>? = request()) {
        // Item type taken from the subclass's generic argument, used to parse the response
        val type = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        req?.defaultScheduler()
            ?.subscribe(object : RespSubscriber<ArrayList<T>>(this, type) {
                override fun onSuccess(resp: ArrayList<T>?, msg: String) {
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) mDatas.clear()
                    if (!resp.isNullOrEmpty()) {
                        mDatas.addAll(resp)
                        adapter.notifyDataSetChanged()
                        adapter.checkLoadMoreModule {
                            // A first page of fewer than 10 is the whole list.
                            if (page == 1 && mDatas.size < 10) it.loadMoreEnd(true) else it.loadMoreComplete()
                        }
                    } else {
                        adapter.notifyDataSetChanged()
                        adapter.checkLoadMoreModule { it.loadMoreEnd() }
                        // An empty later page steps page back, so the next load-more asks again.
                        if (page > 1) page--
                    }
                    afterRequest()
                }

                override fun showToast() = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // A failed load-more steps page back and shows the retry footer, which asks for that page again.
                    if (page > 1) {
                        page--
                        adapter.checkLoadMoreModule { it.loadMoreFail() }
                    }
                    afterRequest()
                }
            })
    }

    /** 请求结束之后 */
    protected open fun afterRequest() {}

    protected open fun setEmptyView(view: View) {
        adapter.setEmptyView(view)
    }

    /**
     * 设置空布局
     * @param text 空布局文案
     * @param top 顶部图片
     * @param data 空布局xml文件
     */
    protected open fun setEmptyView(
        text: CharSequence,
        @DrawableRes top: Int = 0,
        @LayoutRes data: Int = R.layout.view_empty_layout
    ): View {
        val v = layoutInflater.inflate(data, mRecyclerView, false)
        v.findViewById<TextView>(R.id.tvContent)?.run {
            this.text = text
            setCompoundDrawablesWithIntrinsicBounds(0, top, 0, 0)
        }
        adapter.setEmptyView(v)
        return v
    }

    /** 是否启用加载更多,默认启用 */
    protected open fun enableLoadMore() = true

    override fun onRefresh() {
        // Load-more is off while refreshing; onRequestFinish turns it back on.
        adapter.checkLoadMoreModule { it.isEnableLoadMore = false }
        page = 1
        doRequest()
    }

    override fun onLoadMore() {
        // Pull-to-refresh is off while a page loads; onRequestFinish enables it again.
        mSwipeRefreshLayout.isEnabled = false
        page++
        doRequest()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        adapter.checkLoadMoreModule { it.isEnableLoadMore = enableLoadMore() }
        mSwipeRefreshLayout.isEnabled = true
        mSwipeRefreshLayout.isRefreshing = false
    }
}
