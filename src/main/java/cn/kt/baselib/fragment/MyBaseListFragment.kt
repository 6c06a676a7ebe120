/*
 * A paged list fragment built on the base layout, which holds a RecyclerView, a SmartRefreshLayout
 * and an empty-state TextView. mCurrentPage starts at 1. Pull-to-refresh and tapping the empty
 * view reset it to 1, while load-more increments it; each then calls onLoadData. The subclass
 * fetches the page and passes the items to handleListData. That method replaces or appends adapter
 * data, toggles the empty view and ends the refresh or load-more animation.
 */
package cn.kt.baselib.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.R
import cn.kt.baselib.viewmode.BaseViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class MyBaseListFragment<VM : BaseViewModel, DB : ViewDataBinding, T, VH : BaseViewHolder> : MyBaseFragment<VM, DB>() {
    protected var mRecycleViewAdapter: BaseQuickAdapter<T, VH>? = null
    /**
     * Read by initView for setHasFixedSize, so it must be set before the view is created.
     */
    protected var isFixItem: Boolean = true //每项内容长度是否一致(可优化)
    protected var mCurrentPage: Int = 1
    protected var canLoadMore: Boolean = false

    /**
     * 获取layoutManager，可重写
     * @return RecyclerView.LayoutManager
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
    }

    /**
     * 使用RecycleView 来加载数据
     * @param listData MutableList<T>?
     */
    protected fun handleListData(listData: MutableList<T>?) {
        // requireView throws when there is no view; the catch logs that and any other failure
        // instead of crashing.
        try {
            // A page above 1 means this result answers a load-more.
            if (mCurrentPage > 1) {
                // An empty later page marks the end of data; mCurrentPage stays at the already
                // incremented value.
                if (listData.isNullOrEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_refreshLayout)?.finishLoadMoreWithNoMoreData()
                } else {
                    mRecycleViewAdapter?.addData(listData)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_refreshLayout).finishLoadMore()
                }

            } else {
                if (listData.isNullOrEmpty()) {
                    // An empty first page clears the adapter and shows the empty view.
                    mRecycleViewAdapter?.setNewInstance(null)
                    showEmptyLayout()
                } else {
                    mRecycleViewAdapter?.setNewInstance(listData)
                    mRecycleViewAdapter?.notifyDataSetChanged()
                    hideEmptyLayout()
                }
                // Both first-page branches end the refresh animation.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_refreshLayout)?.finishRefresh(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected open fun hideEmptyLayout() {
        requireView().findViewById<TextView>(R.id.tv_empty_view)?.visibility = View.GONE
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Runs from the base onViewCreated, so the views already exist here.
        requireView().findViewById<RecyclerView>(R.id.rcv_recycler_view).setHasFixedSize(isFixItem)

        if (canRefresh()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refreshLayout)?.setOnRefreshListener {
                onRefreshView()
            }
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refreshLayout)?.setEnableRefresh(false)
        }
        //刷新加载
        if (canLoadMore()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refreshLayout)?.setOnLoadMoreListener {
                // Pre-increment: on page 1 it requests page 2, and mCurrentPage is already 2
                // before results arrive.
                onLoadData(++mCurrentPage)
            }
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_refreshLayout)?.setEnableLoadMore(false)

        }
        // An adapter kept from an earlier view is reused rather than recreated.
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = getRecycleViewAdapter()
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_recycler_view).layoutManager = getLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.rcv_recycler_view).adapter = mRecycleViewAdapter
        getRecyclerItemDecoration()?.let {
            requireView().findViewById<RecyclerView>(R.id.rcv_recycler_view).addItemDecoration(it)
        }

        //点击空布局时重新加载内容
        requireView().findViewById<TextView>(R.id.tv_empty_view).setOnClickListener {
            loadContentData()
        }

        // The auto-load uses the stored page, which starts at 1.
        if (isNeedAutoRefresh()) {
            onLoadData(mCurrentPage)
        }
    }

    /**
     * 获取RecyclerView的数据适配器
     * @return BaseQuickAdapter
     */
    abstract protected fun getRecycleViewAdapter(): BaseQuickAdapter<T, VH>

    /**
     * 获取RecyclerView的分割线
     * @return RecyclerView.ItemDecoration?
     */
    protected open fun getRecyclerItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun layoutId(): Int {
        return R.layout.base_fragment_list_layout
    }

    /**
     * Loading is driven through onLoadData, so this hook does nothing.
     */
    override fun normalLoadData() {}

    //隐藏空布局并重新加载第一页
    protected open fun loadContentData() {
        requireView().findViewById<TextView>(R.id.tv_empty_view)?.visibility = View.GONE
        onRefreshView()
    }

    open protected fun canLoadMore(): Boolean {
        return true
    }

    open protected fun canRefresh(): Boolean {
        return true
    }

    open protected fun isNeedAutoRefresh(): Boolean {
        return false
    }

    abstract fun onLoadData(pageIndex: Int)

    /**
     * 下拉刷新回调
     */
    protected fun onRefreshView() {
        // Resetting first makes handleListData treat the result as a first page, replacing rather
        // than appending.
        mCurrentPage = 1
        onLoadData(mCurrentPage)
    }


    protected open fun setRyBg(color: Int) {
        requireView().findViewById<RecyclerView>(R.id.rcv_recycler_view).setBackgroundColor(color)
    }

    protected open fun setRyDecoration(decor: RecyclerView.ItemDecoration) {
        requireView().findViewById<RecyclerView>(R.id.rcv_recycler_view).addItemDecoration(decor)
    }

    /**
     * The default empty text clears any label shown under the image.
     */
    fun setEmptyImag(drawableRes: Int, text: String = "") {
        val drawableTop = resources.getDrawable(drawableRes, null)
        requireView().findViewById<TextView>(R.id.tv_empty_view).setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
        requireView().findViewById<TextView>(R.id.tv_empty_view).text = text
    }

    protected open fun showEmptyLayout() {
        requireView().findViewById<TextView>(R.id.tv_empty_view)?.visibility = View.VISIBLE
    }

}
