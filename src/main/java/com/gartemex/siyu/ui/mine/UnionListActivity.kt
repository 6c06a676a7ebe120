/*
 * Shows a paged list of unions from the view model, with a separate search-results panel over it.
 * Pull-to-refresh sets mCurrentPage to 1 and load-more raises it. Both then call onLoadData, and
 * the reply comes back through unionInfoList into handleListData. The IME search action sends the
 * trimmed query for page 1, and those results come back through unionInfoListSearch into mRooms.
 * Tapping a row in either list opens UnionUnJoinDetailActivity with that UnionBean.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UnionBean
import com.gartemex.siyu.ui.im.session.view_model.UserInfoViewMode
import com.gartemex.siyu.ui.main.adapter.UnionMainAdapter
import com.gartemex.siyu.util.EmojiInputFilter
import com.gartemex.siyu.util.startActivity
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_union.*
import splitties.toast.toast

class UnionListActivity :  TitleActivity() {
    /**
     * Search page counter: when it is 1, mRooms is cleared before the results are added, and an
     * empty result above page 1 steps it back by one.
     */
    private var page: Int = 1
    /**
     * Search results collected here and handed to unionSearchAdapter on each delivery.
     */
    private val mRooms: MutableList<UnionBean> = ArrayList()

    private val unionAdapter by lazy {
        UnionMainAdapter()
    }
    private val unionSearchAdapter by lazy {
        UnionMainAdapter()
    }
    private val mViewModel by lazy { ViewModelProvider(this).get(UserInfoViewMode::class.java) }
    /**
     * Main-list page; handleListData compares it with 1 to choose between replacing and appending,
     * so it must be set before onLoadData runs.
     */
    protected var mCurrentPage: Int = 1

    /**
     * onCreate reads this and the next two hooks to wire refresh, load-more and the first load.
     */
    protected open fun canRefresh(): Boolean {
        return true
    }

    protected open fun canLoadMore(): Boolean {
        return true
    }

    protected open fun isNeedAutoRefresh(): Boolean {
        return true
    }

    protected fun onRefreshView() {
        // Resetting to 1 makes handleListData replace the list instead of appending.
        mCurrentPage = 1
        onLoadData(mCurrentPage)
    }

    /**
     * The result is not returned here; it arrives later through the unionInfoList observer.
     */
    fun onLoadData(pageIndex: Int) {
        mViewModel?.listOfUnions(pageIndex)
    }

    protected fun handleListData(listData: List<UnionBean>?) {
        try {
            // For example, page 3 with an empty list ends load-more with no more data, while page
            // 1 with null clears the adapter.
            if (mCurrentPage > 1) {//多页情况下，已经刷新过了
                if (!listData.isNullOrEmpty()) {
                    unionAdapter?.addData(listData)
                    srl_refreshLayout.finishLoadMore()
                } else {//数据全部加载完毕
                    srl_refreshLayout?.finishLoadMoreWithNoMoreData()
                }
            } else {
                if (!listData.isNullOrEmpty()) {
                    unionAdapter?.setNewInstance(listData.toMutableList())
                } else {
                    unionAdapter?.setNewInstance(null)
                }
                //没有使用autoRefresh
                srl_refreshLayout?.finishRefresh(true);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_union)
        // One density-scaled unit truncated to whole pixels, so density 2.625 gives an elevation
        // of 2.
        ViewCompat.setElevation(rlResult, (1 * resources.displayMetrics.density).toInt().toFloat())
        title = "公会签约"
        rcv_recycler_view?.adapter = unionAdapter
        unionAdapter.setEmptyView(R.layout.view_empty_layout)
        if (canRefresh()) {
            srl_refreshLayout?.setOnRefreshListener { this.onRefreshView() }
        } else {
            srl_refreshLayout?.setEnableRefresh(false)
        }
        if (canLoadMore()) {
            srl_refreshLayout?.setOnLoadMoreListener {
                // Incrementing first makes the reply count as page 2 or later, so it is appended.
                mCurrentPage++
                onLoadData(mCurrentPage)
            }
        } else {
            srl_refreshLayout?.setEnableLoadMore(false)
        }
        if (isNeedAutoRefresh()) {
            onLoadData(mCurrentPage)
        }
        unionAdapter.setOnItemClickListener { adapter, view, position ->
            val unionBean = adapter?.data?.get(position) as UnionBean
            startActivity<UnionUnJoinDetailActivity>("unionBean" to unionBean)
        }
        mViewModel?.unionInfoList?.observe(this, Observer {
            handleListData(it)
        })
        //公会搜索列表
        rvResults_gh.setHasFixedSize(true)
        rvResults_gh.adapter = unionSearchAdapter
        unionSearchAdapter.setEmptyView(R.layout.view_empty_layout)
        //监听搜索框的变化
        search.afterTextChangeEvents()
                .debounce(500, TimeUnit.MILLISECONDS)
                .defaultScheduler()
                .subscribe {
                    // An emptied search box hides the panel, but typing never shows it; only the
                    // search action does.
                    if (it.editable == null || it.editable?.length == 0) {
                        rlResult.gone()
                    }

                }.bind(this)
        search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search()
                    return true
                }
                return false
            }
        })
        mViewModel?.unionInfoListSearch?.observe(this, Observer {
            if (page == 1) {
                mRooms.clear()
            }
            if (it == null || it.isEmpty()) {
                if (page > 1) {
                    --page
                }
            } else {
                mRooms.addAll(it)
            }
            // The whole accumulated list is set on every delivery, including empty ones.
            unionSearchAdapter.setNewInstance(mRooms)
            unionSearchAdapter.notifyDataSetChanged()
        })
        // Assigning the array replaces any filters already on the field.
        search.filters = arrayOf<InputFilter>(EmojiInputFilter())
        unionSearchAdapter.setOnItemClickListener { adapter, view, position ->
            val unionBean = adapter?.data?.get(position) as UnionBean
            startActivity<UnionUnJoinDetailActivity>("unionBean" to unionBean)
        }
        // The panel starts hidden and appears only after a non-empty search.
        rlResult.gone()
    }

    private fun search() {
        // For example, "  abc " becomes "abc", while whitespace alone shows the toast and returns.
        val key = search.text.toString().trim()
        if (key.isEmpty()) {
            toast("请输入搜索的内容")
            return
        }
        rlResult.visible()
        onLoadDataSearch(1, key)
    }

    fun onLoadDataSearch(pageIndex: Int, keyWords: String = "") {
        mViewModel?.listOfUnionsSearch(pageIndex, keyWords)
    }
}
