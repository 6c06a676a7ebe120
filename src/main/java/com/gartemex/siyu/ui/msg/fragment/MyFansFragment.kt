/*
 * Shows the signed-in user's followers as a paged list, with swipe-to-refresh, load-more, a search
 * entry and a follow/unfollow button on each row. Page numbers live in `page`: a refresh or a
 * return from a profile resets it to 1, and load-more increments it before `getData` runs.
 * `getData` clears `mFans` for page 1 and appends later pages. If a later page comes back empty or
 * fails, it steps `page` back so the same page is asked for again. Follow changes update one row's
 * `followersState` in place, and `onRequestFinish` resets the refresh controls after each request.
 */
package com.gartemex.siyu.ui.msg.fragment

import android.content.Intent

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RelationType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.msg.SearchUserActivity
import com.gartemex.siyu.ui.msg.adapter.FollowsFansAdapter
import com.gartemex.siyu.ui.msg.bean.FollowsFansResponse
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser

import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.fragment_my_fans.*

class MyFansFragment : BaseFragment() {
    private var userTemp: UserBean? = null

    // Page that the next `getData` call asks for; it starts at 1.
    var page = 1

    val mFans = ArrayList<UserBean>()

    val mAdapter by lazy { FollowsFansAdapter(mFans) }

    override fun contentViewId() = R.layout.fragment_my_fans

    override fun onFirstVisibleToUser() {
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter

        // Load-more does not fire while the rows are too few to fill the list.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Swipe-refresh is turned off during a load-more, so a refresh cannot reset `page`
            // midway; `onRequestFinish` turns it back on.
            mSwipeRefreshLayout.setEnabled(false)
            page++
            getData()
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, UserInfoActivity::class.java)
            fillIntentArguments(intent, arrayOf("id" to mFans[position].userId))
            // Request code 0 makes `onActivityResult` reload page 1 when the profile closes.
            startActivityForResult(intent, 0)
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tvBtnFollow) {
                val user = mFans[position]
                // Only `followersState` decides the action: YES unfollows, whatever `followState`
                // holds, and any other value follows.
                if (user.followersState == StateBoolean.YES && user.followState == StateBoolean.YES) {
                    cancelAttentionUser(position)
                } else if (user.followersState == StateBoolean.YES) {
                    cancelAttentionUser(position)
                } else {
                    attentionUser(position)
                }
            }
        }

        tvSearch.setOnClickListener {
            val intent = Intent(context, SearchUserActivity::class.java)
            fillIntentArguments(intent, arrayOf("type" to RelationType.FOLLOWERS_STATE))
            startActivity(intent)
        }
        mSwipeRefreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }

        // Start the first load with the refresh indicator once the layout is ready
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            getData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code triggers the reload, so the list restarts from page 1 even if nothing
        // changed.
        if (requestCode == 0) {
            page = 1
            getData()
        }
    }

    private fun getData() {
        Api.getRelationList(
            loginUser(),
            RelationType.FOLLOWERS_STATE,
            pageNo = page
        )
            .defaultScheduler()
            .subscribe(object :
                RespSubscriber<FollowsFansResponse>(this, null) {
                override fun onSuccess(response: FollowsFansResponse?, msg: String) {
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        mFans.clear()
                    }
                    // This is true when `response` or `relationData` is null, or when the list is
                    // empty. Example: page 3 comes back empty, so `page` drops to 2, and the next
                    // load-more asks for 3 again.
                    if (response?.relationData?.isNullOrEmpty() != false) {
                        if (page != 1) {
                            page--
                        }
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mFans.addAll(response?.relationData!!)
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                    mAdapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // Only a failed load-more rolls back. A failed first page keeps `page` at 1.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

            })
    }

    private fun attentionUser(position: Int) {
        showDialog()
        // The row object is captured before the request. The list may be refreshed while the
        // request runs.
        val bean = mAdapter.mData[position]
        // A null `userId` is sent as an empty string.
        val userId: String = bean.userId ?: ""
        Api.followUser(userId)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun onSuccess(response: JsonObject?, msg: String) {
                    bean.followersState = StateBoolean.YES
                    // The row is found again by identity, not by the old position. If a refresh
                    // has removed this object, the index is -1 and no row is redrawn.
                    val index = mAdapter.mData.indexOfFirst { it === bean }
                    if (index != -1) mAdapter.notifyItemChanged(index)
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }

            })
    }

    private fun cancelAttentionUser(position: Int) {
        showDialog()
        val bean = mAdapter.mData[position]
        val userId: String = bean.userId ?: ""
        Api.cancelFollowUser(userId)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun onSuccess(response: JsonObject?, msg: String) {
                    // Sets `followersState` back to NO, so the next tap on this row follows again.
                    bean.followersState = StateBoolean.NO
                    val index = mAdapter.mData.indexOfFirst { it === bean }
                    if (index != -1) mAdapter.notifyItemChanged(index)
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }

            })
    }

    // Stops the refresh spinner and turns swipe-refresh back on, undoing what the load-more
    // listener turned off.
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setEnabled(true)
    }

}
