/*
 * Shows the logged-in user's paged follow list with pull-to-refresh and load-more, and lets the
 * user follow or unfollow a row, open a profile or open search. A shared page counter drives
 * getData: refresh and a return from the profile screen reset it to 1, load-more raises it, and
 * getData's callbacks lower it again when a later page is empty or fails. Refresh and load-more
 * switch each other off while a request runs, and onRequestFinish switches both back on. Follow
 * changes update the row's bean in place and redraw only that row.
 */
package com.gartemex.siyu.ui.msg.fragment

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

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
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult

import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.fragment_my_follows.*

class MyFollowsFragment : BaseFragment() {

    // The adapter holds this same list, so clearing or appending here and then notifying the
    // adapter is how the screen changes.
    private val mFollows = arrayListOf<UserBean>()
    private val mAdapter by lazy { FollowsFansAdapter(mFollows) }

    private var userTemp: UserBean? = null
    // Page to request next, counted from 1.
    private var page: Int = 1


    override fun contentViewId(): Int = R.layout.fragment_my_follows


    override fun onFirstVisibleToUser() {

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter

        // With this off, a first page too short to fill the screen does not at once trigger a
        // request for page 2.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            //跟下面的有冲突  禁用一下
            mSwipeRefreshLayout.isEnabled = false
            // Raised before fetching because getData reads it, and its callbacks lower it again on
            // an empty page or an error.
            page++
            getData()
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tvBtnFollow -> {
                    // Only followersState decides the action: YES leads to unfollow whatever
                    // followState holds, and anything else leads to follow.
                    val bean = mFollows[position]
                    bean?.let { bean ->
                        when {
                            bean.followersState == StateBoolean.YES && bean.followState == StateBoolean.YES -> {
                                cancelAttentionUser(position)
                            }
                            bean.followersState == StateBoolean.YES -> {
                                //我已关注 取消
                                cancelAttentionUser(position)
                            }
                            else -> {
                                //没有关注 添加关注
                                attentionUser(position)
                            }
                        }
                    }
                }
            }
        }
        mAdapter.setOnItemClickListener { _, _, position->
            val bean: UserBean = mFollows[position]
            // Request code 0 is the code onActivityResult checks before it reloads page 1 when the
            // profile screen closes.
            startActivityForResult<UserInfoActivity>(0, "id" to bean.userId)
        }

        mSwipeRefreshLayout.setOnRefreshListener {
            // Load-more is off during a refresh so the two cannot fetch at once.
            mAdapter.loadMoreModule.isEnableLoadMore = false
            page = 1
            getData()
        }

        tvSearch.setOnClickListener {
            // Search is opened without a request code, so the list is not reloaded when it
            // returns.
            startActivity<SearchUserActivity>("type" to RelationType.FOLLOW_STATE)
        }

        //进来自动刷新
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            getData()
        }
    }

    //添加关注
    private fun attentionUser(position: Int) {
        showDialog()
        // The bean is taken at click time, and on success its row is found again by identity
        // because a reload may have replaced the list meanwhile. If that object is gone, no row is
        // redrawn.
        val bean = mAdapter.mData[position]
        // A missing userId is sent as an empty string.
        val userId = bean.userId ?: ""
        Api.followUser(userId)
            .defaultScheduler()!!
            .subscribe(object : RespSubscriber<JsonObject?>(this) {
                override fun onSuccess(result: JsonObject?, msg: String?) {
                    // Only the local state changes; the list is not fetched again.
                    bean.followersState = StateBoolean.YES
                    val index = mAdapter.mData.indexOfFirst { it === bean }
                    if (index != -1) mAdapter.notifyItemChanged(index)
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(err_code: Int, msg: String?) {
                    super.onError(err_code, msg)
                }
            })
    }

    //取消关注
    private fun cancelAttentionUser(position: Int) {
        showDialog()
        val bean = mAdapter.mData[position]
        val userId = bean.userId ?: ""
        Api.cancelFollowUser(userId)
            .defaultScheduler()!!
            .subscribe(object : RespSubscriber<JsonObject?>(this) {
                override fun onSuccess(result: JsonObject?, msg: String?) {
                    // Same as follow but sets NO, and redraws the row only if that bean is still
                    // listed.
                    bean.followersState = StateBoolean.NO
                    val index = mAdapter.mData.indexOfFirst { it === bean }
                    if (index != -1) mAdapter.notifyItemChanged(index)
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(err_code: Int, msg: String?) {
                    super.onError(err_code, msg)
                }
            })
    }

    //UserInfoActivity返回后刷新列表
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code reloads. Page goes back to 1 so the list is replaced and not appended.
        if (requestCode == 0) {
            page = 1
            getData()
        }
    }

    private fun getData() {
        Api.getRelationList(loginUser(), RelationType.FOLLOW_STATE, pageNo = page)
            .defaultScheduler()!!
            .subscribe(object : RespSubscriber<FollowsFansResponse?>(this) {
                override fun onSuccess(result: FollowsFansResponse?, msg: String?) {
                    // Clearing waits for success, so old rows stay visible until new data arrives,
                    // and stay if a refresh fails.
                    if (page == 1){
                        mFollows.clear()
                    }
                    if (result?.relationData.isNullOrEmpty()){
                        //一页都没有
                        if (page != 1){
                            // Example: load-more moves page from 3 to 4 and gets nothing, so page
                            // drops back to 3 and the next load-more asks for 4 again.
                            page--
                        }
                    }else{
                        result?.relationData?.let { mFollows.addAll(it) }
                    }
                    // An empty page ends load-more. Otherwise this load is marked complete so the
                    // next scroll can trigger another.
                    if (result?.relationData.isNullOrEmpty()) {
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                    // Full redraw because the list may have been cleared as well as appended.
                    mAdapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(err_code: Int, msg: String?) {
                    super.onError(err_code, msg)
                    // Only load-more failures lower the page and show the failed footer. A failed
                    // page-1 load keeps page at 1.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Stops the spinner and re-enables refresh, which the load-more listener turns off.
        mSwipeRefreshLayout.let {
            it.isRefreshing = false
            it.isEnabled = true
        }
        mAdapter.loadMoreModule.isEnableLoadMore = true
    }

}
