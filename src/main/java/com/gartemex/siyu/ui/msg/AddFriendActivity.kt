/*
 * Searches the logged-in user's relation list by keyword and shows the matches in a paged list,
 * where each row can be opened or followed and unfollowed. A search, from the keyboard's search
 * key or the search button, stores the trimmed keyword, resets page to 1 and calls getData. Each
 * load-more callback increments page and calls getData again with the same keyword. getData fills
 * mUsers, the list the adapter wraps, and decides whether more pages remain. Follow and unfollow
 * requests change the row's followersState in place and refresh only that row.
 */
package com.gartemex.siyu.ui.msg

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RelationType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.msg.adapter.UserListAdapter
import com.gartemex.siyu.ui.msg.bean.FollowsFansResponse
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_add_friend.*

class AddFriendActivity : TitleActivity() {

    // The same list instance is handed to mAdapter, so clearing or appending here changes what the
    // adapter shows once it is notified.
    val mUsers = ArrayList<UserBean>()
    val mAdapter by lazy { UserListAdapter(mUsers) }

    // One-based page number. It is incremented before a load-more request and rolled back when
    // that page comes back empty or fails, so the next attempt asks for the same page.
    var page = 1

    // The last submitted trimmed query, set only in search.
    private var keyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)
        setTitle("添加好友")

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.isEnableLoadMore = true
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            page++
            getData()
        }

        etClear.setOnClickListener {
            etContent.text.clear()
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The keyword is only taken on search, so paging keeps using the last searched
                // query.
                if (p0.toString().trim().isEmpty()) {
                    etClear.gone()
                } else {
                    etClear.visible()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        // Returning true consumes the search action; every other action falls through to the
        // default handling.
        etContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        tvSearch.setOnClickListener {
            search()
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val user = mUsers[position]
            val intent = Intent(this, UserInfoActivity::class.java)
            // The profile screen receives the user's userId under the key id.
            fillIntentArguments(intent, arrayOf("id" to user.userId))
            startActivity(intent)
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_follow -> {
                    val user = mUsers[position] ?: return@setOnItemChildClickListener
                    // Unfollow is chosen whenever followersState is YES, whatever followState is,
                    // and follow is chosen otherwise. For example, followersState NO with
                    // followState YES leads to attentionUser.
                    if (user.followersState == StateBoolean.YES && user.followState == StateBoolean.YES) {
                        // 已关注状态，取消关注
                        cancelAttentionUser(position)
                    } else if (user.followersState == StateBoolean.YES) {
                        cancelAttentionUser(position)
                    } else {
                        attentionUser(position)
                    }
                }
            }
        }
    }

    private fun search() {
        val content = etContent.text.toString()
        // Blank input returns early, so the previous keyword, page and results stay as they were.
        if (content.trim().isEmpty()) return
        keyword = content.trim()
        page = 1
        getData()
    }

    private fun getData() {
        // The empty label is hidden before each request; onSuccess shows it again only for an
        // empty first page.
        tvEmpty.gone()
        Api.getRelationList(loginUser(), RelationType.ALL, keyword, page)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<FollowsFansResponse>(this, null) {

                override fun onSuccess(t: FollowsFansResponse?, message: String?) {
                    // A first page replaces the list, and later pages append to it.
                    if (page == 1)
                        mUsers.clear()
                    if (t?.relationData.isNullOrEmpty()) {
                        if (page == 1) {
                            tvEmpty.visible()
                        } else {
                            // An empty later page means the previous page was the last one, so
                            // page is rolled back to it.
                            page--
                        }
                        // 加载结束
                        mAdapter.loadMoreModule.loadMoreEnd(false)
                    } else {
                        mUsers.addAll(t?.relationData!!)
                        // The total is compared against 10 per page. With page 2 and 17 users, 17
                        // < 20 ends loading; with 20 users, load-more stays active.
                        if (mUsers.size < page * 10) {
                            // 数据不足，加载结束
                            mAdapter.loadMoreModule.loadMoreEnd(false)
                        } else {
                            // 加载完成
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                    // The whole list is refreshed because clearing or appending can change any
                    // row.
                    mAdapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                    // Only a failed load-more is undone; a failed first page leaves page at 1.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    /**
     * 关注用户
     */
    private fun attentionUser(position: Int) {
        showDialog()
        // The bean itself is captured, not just the position, so the response updates this user
        // even if rows shift while the request is pending.
        val bean = mAdapter.mData[position]
        Api.followUser(bean.userId ?: "")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun onSuccess(t: JsonObject?, message: String?) {
                    bean.followersState = StateBoolean.YES
                    // The bean is looked up again by identity. If a new search has cleared it from
                    // the list, index is -1 and no row is refreshed.
                    val index = mAdapter.mData.indexOfFirst { it === bean }
                    if (index != -1) mAdapter.notifyItemChanged(index)
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
    }

    /**
     * 取消关注用户
     */
    private fun cancelAttentionUser(position: Int) {
        showDialog()
        val bean = mAdapter.mData[position]
        Api.cancelFollowUser(bean.userId ?: "")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun onSuccess(t: JsonObject?, message: String?) {
                    // Same flow as attentionUser, except that followersState is set to NO.
                    bean.followersState = StateBoolean.NO
                    val index = mAdapter.mData.indexOfFirst { it === bean }
                    if (index != -1) mAdapter.notifyItemChanged(index)
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
    }
}
