/*
 * Shows a paged list of the logged-in user's recent visitors, loaded with Api.getUserFootList and
 * FootType.VISITOR; tapping a row opens that user's UserInfoActivity. Pull to refresh resets the
 * page to 1, and load more increments it. The success handler then replaces or appends rows in
 * mVisitors, and onRequestFinish turns the swipe and load-more controls back on.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FootType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.mine.adapter.RecentlyVisitorAdapter
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import kotlinx.android.synthetic.main.activity_recently_visitor.*

class RecentlyVisitorActivity : TitleActivity() {
    private val mVisitors = ArrayList<UserBean>()
    private val mAdapter: RecentlyVisitorAdapter by lazy { RecentlyVisitorAdapter(mVisitors) }
    // A 1-based page index that is set before each request and read again in its callbacks to
    // choose between replacing and appending.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recently_visitor)
        setTitle("最近来访")
        // Converts 1dp to pixels and truncates: at density 2.75 this gives 2.75, then 2, then 2f.
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        // Load more does not fire while the rows do not fill the screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Swipe refresh is turned off so a refresh cannot reset page while a later page loads;
            // onRequestFinish turns it back on.
            mSwipeRefreshLayout.isEnabled = false
            page++
            getData()
        }
        mSwipeRefreshLayout.setOnRefreshListener {
            page = 1
            // Load more is held off during a refresh for the same reason and is re-enabled in
            // onRequestFinish.
            mAdapter.loadMoreModule.isEnableLoadMore = false
            getData()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mVisitors[position]
            startActivity<UserInfoActivity>("id" to bean.userId)
        }
        showDialog()
        getData()
    }

    private fun getData() {
        Api.getUserFootList(loginUser(), FootType.VISITOR, page)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<UserBean>>(this@RecentlyVisitorActivity, null) {
                override fun onSuccess(data: ArrayList<UserBean>?, msg: String?) {
                    if (page == 1) {
                        mVisitors.clear()
                    }
                    if (data == null || data.isNullOrEmpty()) {
                        // No data means the end; loadMoreEnd hides the end footer on page 1 and
                        // shows it on later pages.
                        mAdapter.loadMoreModule.loadMoreEnd(page == 1)
                    } else {
                        mVisitors.addAll(data)
                        // For example, 7 rows on page 1 end loading at once, while 10 rows leave
                        // load more open for page 2.
                        if (page == 1 && mVisitors.size < 10) {
                            mAdapter.loadMoreModule.loadMoreEnd(true)
                        } else {
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // A failed later page steps page back so a retry asks for the same page; a
                    // failed page 1 keeps the current rows.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    // Stops the refresh spinner and undoes the switches that the refresh and load-more listeners
    // turned off.
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = true
        mAdapter.loadMoreModule.isEnableLoadMore = true
    }
}
