/*
 * Shows a paged list of blocked users, with pull-to-refresh, load-more and a search entry. Each
 * trigger (first show, refresh, load-more, return from a profile) sets `page` and calls getData.
 * getData's subscriber clears or appends `mFollows` and then redraws the adapter. While a request
 * runs, refresh and load-more each disable the other, and onRequestFinish turns both back on.
 */
package com.gartemex.siyu.ui.msg.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RelationType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.msg.SearchUserActivity
import com.gartemex.siyu.ui.msg.adapter.FollowsFansAdapter
import com.gartemex.siyu.ui.msg.bean.FollowsFansResponse
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import kotlinx.android.synthetic.main.fragment_my_follows.*

/**
 * 黑名单列表
 */
class BlackListFragment : BaseFragment() {
    // The adapter is built on this same list, so it is changed in place and then followed by
    // notifyDataSetChanged.
    val mFollows = arrayListOf<UserBean>()

    private val mAdapter: FollowsFansAdapter by lazy {
        FollowsFansAdapter(mFollows)
    }

    // One-based page number; it is raised before a load-more request and lowered again when that
    // page comes back empty or fails.
    var page = 1
    override fun contentViewId(): Int = R.layout.fragment_my_follows

    override fun onFirstVisibleToUser() {
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
        // Load-more is not offered while the first page does not fill the screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Turning refresh off stops a pull from resetting `page` to 1 while the next page is
            // loading.
            mSwipeRefreshLayout.isEnabled = false
            page++
            getData()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mFollows[position]
            val intent = Intent(context, UserInfoActivity::class.java)
            fillIntentArguments(intent, arrayOf("id" to bean.userId))
            // Request code 0 is what onActivityResult checks before reloading.
            startActivityForResult(intent, 0)
        }
        mSwipeRefreshLayout.setOnRefreshListener {
            mAdapter.loadMoreModule.isEnableLoadMore = false
            page = 1
            getData()
        }
        tvSearch.setOnClickListener {
            val intent = Intent(context, SearchUserActivity::class.java)
            fillIntentArguments(intent, arrayOf("type" to RelationType.BLOCK_STATE))
            startActivity(intent)
        }

        // Posting runs this after the view is laid out, so the spinner shows during the first
        // load.
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            getData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            // 从主页返回， 刷新数据
            page = 1
            getData()
        }
    }

    private fun getData() {
        Api
            .getBlackList(loginUser(), RelationType.BLOCK_STATE, pageNo = page)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<FollowsFansResponse>(this@BlackListFragment, null) {
                override fun onSuccess(data: FollowsFansResponse?, msg: String?) {
                    data as FollowsFansResponse?
                    if (page == 1) mFollows.clear()
                    // An empty later page moves the counter back, so if page 3 is empty, `page`
                    // returns to 2 and the next load-more asks for 3 again.
                    if (data?.relationData.isNullOrEmpty()) {
                        if (page != 1) page--
                    } else {
                        mFollows += data?.relationData!!
                    }
                    mAdapter.loadMoreModule.loadMoreComplete()
                    mAdapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // Only load-more failures are rolled back; a failed first page leaves `page`
                    // at 1.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    // Stops the spinner and turns refresh and load-more back on.
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = true
        mAdapter.loadMoreModule.isEnableLoadMore = true
    }
}
