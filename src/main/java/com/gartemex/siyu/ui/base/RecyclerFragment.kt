/*
 * Shows a paged list in a swipe-to-refresh RecyclerView, built from a request the subclass
 * supplies. On first visibility it sets up the refresh layout, layout manager, adapter and
 * load-more listener, then starts the first load. Pull-to-refresh resets page to 1 and load-more
 * raises it, and both then call the shared doRequest. Each response is parsed into a list of the
 * subclass's item type and merged into mDatas. onRequestFinish turns refresh and load-more back on
 * after the other gesture switched them off.
 */
package com.gartemex.siyu.ui.base

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.checkLoadMoreModule

import io.reactivex.Flowable

import java.lang.reflect.ParameterizedType

import kotlinx.android.synthetic.main.layout_base_recycler.*

import okhttp3.ResponseBody

abstract class RecyclerFragment<T> : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener {
    abstract val adapter: BaseQuickAdapter<T, BaseViewHolder>
    /**
     * Holds items across pages; it is cleared only when a page-1 response succeeds, so a failed
     * refresh keeps the old rows.
     */
    val mDatas = arrayListOf<T>()
    /**
     * The page number starts at 1. Load-more raises it before the request, and it steps back when
     * that page comes back empty or fails.
     */
    var page = 1

    override fun contentViewId(): Int {
        // addView only goes ahead when canAddView is true, so layout_base_recycler2 is the layout
        // it expects to hold layoutTitle.
        return if (canAddView()) R.layout.layout_base_recycler2 else R.layout.layout_base_recycler
    }

    protected open fun canAddView() = false

    protected abstract fun request(): Flowable<ResponseBody>?

    protected open fun layoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun onFirstVisibleToUser() {
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.isEnabled = enableRefresh()
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = layoutManager()
        mRecyclerView.adapter = adapter
        adapter.checkLoadMoreModule {
            it.isEnableLoadMore = enableLoadMore()
            it.setOnLoadMoreListener(this)
        }
        // request() is called here only to check for null; doRequest calls it again for the
        // Flowable it subscribes to. Posting defers the spinner and the first load to a later pass
        // of the main thread's queue.
        if (request() != null) {
            mSwipeRefreshLayout.post {
                mSwipeRefreshLayout.isRefreshing = true
                doRequest()
            }
        }
    }

    private fun doRequest() {
        // Item type taken from the subclass's generic argument, used to parse the response
        val type = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        request()?.defaultScheduler()
            ?.subscribe(object : RespSubscriber<ArrayList<T>>(this, type) {
                override fun onSuccess(data: ArrayList<T>?, msg: String?) {
                    // Clearing before the add makes a refresh replace the list instead of
                    // appending to it.
                    if (page == 1)
                        mDatas.clear()
                    if (!data.isNullOrEmpty()) {
                        mDatas.addAll(data)
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.notifyDataSetChanged()
                        adapter.checkLoadMoreModule { it.loadMoreEnd() }
                        afterRequest()
                        // An empty later page is not counted: page 3 empty sets page back to 2.
                        if (page > 1) page -= 1
                        return
                    }
                    adapter.checkLoadMoreModule {
                        // If page 1 has fewer than 10 items (for example 7), load-more ends with
                        // the footer hidden. Ten or more items, or any later page, leaves further
                        // loads open.
                        if (page == 1 && mDatas.size < 10) {
                            it.loadMoreEnd(true)
                        } else {
                            it.loadMoreComplete()
                        }
                    }
                    afterRequest()
                }

                override fun showToast() = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    afterRequest()
                    // After afterRequest, as in onSuccess (subclasses read page == 1 there). A failed load-more
                    // steps page back and shows the retry footer, which asks for that page again.
                    if (page > 1) {
                        page -= 1
                        adapter.checkLoadMoreModule { it.loadMoreFail() }
                    }
                }
            })
    }

    protected open fun afterRequest() {}

    protected open fun setEmptyView(view: View) {
        adapter.setEmptyView(view)
    }

    /**
     * The view is inflated against mRecyclerView but not attached, so it gets that parent's layout
     * params. top is a drawable resource drawn above the text, and 0 means none.
     */
    protected open fun setEmptyView(text: CharSequence, top: Int = 0): View {
        val v = layoutInflater.inflate(
            R.layout.view_empty_layout,
            mRecyclerView as ViewGroup, false
        )
        val tv = v.findViewById<TextView>(R.id.tvContent)
        tv.text = text
        tv.setCompoundDrawablesWithIntrinsicBounds(
            0,
            top,
            0,
            0
        )
        adapter.setEmptyView(v)
        return v
    }

    override fun onRefresh() {
        // Load-more is off while page is reset to 1, so neither gesture can start a request during
        // the other's request.
        adapter.checkLoadMoreModule { it.isEnableLoadMore = false }
        page = 1
        doRequest()
    }

    override fun onLoadMore() {
        // Refresh is off during a load-more for the same reason; onRequestFinish turns it back on.
        mSwipeRefreshLayout.isEnabled = false
        page += 1
        doRequest()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Restores both switches from enableLoadMore and enableRefresh rather than to true, so
        // subclass overrides still apply after each request.
        adapter.checkLoadMoreModule { it.isEnableLoadMore = enableLoadMore() }
        mSwipeRefreshLayout.isEnabled = enableRefresh()
        mSwipeRefreshLayout.isRefreshing = false
    }

    protected open fun enableRefresh() = true

    protected open fun enableLoadMore() = true

    /**
     * Returns null when canAddView is false. The child is inflated with layoutTitle's params and
     * appended at its end.
     */
    protected open fun addView(@LayoutRes childId: Int): View? {
        if (!canAddView()) return null
        val layoutTitle = view?.findViewById<LinearLayout>(R.id.layoutTitle)
        val v: View =
            layoutInflater.inflate(childId, layoutTitle, false)
        layoutTitle?.addView(v)
        return v
    }

    /**
     * Same as the other addView, but inserts the child at position among layoutTitle's children.
     */
    protected open fun addView(position: Int, @LayoutRes childId: Int): View? {
        if (!canAddView()) return null
        val layoutTitle = view?.findViewById<LinearLayout>(R.id.layoutTitle)
        val v: View =
            layoutInflater.inflate(childId, layoutTitle, false)
        layoutTitle?.addView(v, position)
        return v
    }
}
