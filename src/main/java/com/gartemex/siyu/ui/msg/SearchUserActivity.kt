/*
 * Searches the logged-in user's relation list, of the kind given by the "type" extra, by keyword
 * and shows the matching users in a paged list. Typing only updates keyword and the clear and
 * cancel/search controls. A search from the button or the keyboard's search action copies keyword
 * into searched, bumps searchSeq and restarts at page 1, while scrolling to the end increments
 * page. getData fetches that page, then replaces or appends to mUsers and tells the load-more
 * module whether more may follow. Each request captures searchSeq, so replies from an earlier
 * search are dropped.
 */
package com.gartemex.siyu.ui.msg

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RelationType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.msg.adapter.UserListAdapter
import com.gartemex.siyu.ui.msg.bean.FollowsFansResponse
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity

import kotlinx.android.synthetic.main.activity_search_user.*

class SearchUserActivity : BaseActivity() {

    // Read on first use; the extra must be a RelationType, or the cast throws.
    private val type by lazy { intent.getSerializableExtra("type") as RelationType }
    // Trimmed live text of the input; it reaches the request only through searched, so typing
    // alone never changes the results being paged.
    private var keyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_user)
        // The same view cancels when the field is empty and searches otherwise, matching the label
        // set in afterTextChanged.
        tvCancel.setOnClickListener {
            if (keyword.isNotEmpty()) {
                search()
            } else {
                onBackPressed()
            }
        }
        etClear.setOnClickListener {
            etContent.text.clear()
        }
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.isEnableLoadMore = true
        mAdapter.loadMoreModule.setOnLoadMoreListener { loadMore() }
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Because of the trim, whitespace-only input counts as empty: the clear button
                // hides and the button goes back to cancel.
                keyword = s.toString().trim()
                if (keyword.isEmpty()) {
                    etClear.gone()
                    tvCancel.text = "取消"
                } else {
                    etClear.visible()
                    tvCancel.text = "搜索"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // The search action is consumed even when keyword is empty, so it does nothing then; other
        // actions return false and get default handling.
        etContent.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    if (keyword.isNotEmpty()) {
                        search()
                    }
                    true
                }
                else -> false
            }
        }

        // position indexes mUsers directly because that list backs the adapter.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val mUserBean = mUsers[position]
            startActivity<UserInfoActivity>("id" to mUserBean.userId)
        }
    }

    private fun search() {
        // Any reply still in flight for the previous query now fails the seq check in getData.
        searchSeq++
        searched = keyword
        page = 1
        getData()
    }


    // There is no sequence bump here, so load-more continues the current searched text.
    private fun loadMore() {
        page++
        getData()
    }

    private var page = 1
    private var searchSeq = 0
    private var searched = ""
    private val mUsers = arrayListOf<UserBean>()
    // The adapter shares mUsers, so the view updates by changing that list and then calling
    // notifyDataSetChanged.
    private val mAdapter by lazy { UserListAdapter(mUsers) }
    private fun getData() {
        tvEmpty.gone()
        // Captured per request and compared with searchSeq when the reply arrives.
        val seq = searchSeq
        Api.getRelationList(loginUser(), type, searched, page)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<FollowsFansResponse>(this) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // Only a failed load-more for the current search rolls page back, so the next
                    // scroll retries the same page.
                    if (seq == searchSeq && page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onSuccess(bean: FollowsFansResponse?, msg: String) {
                    // Stale reply from an earlier search; page and the list are left untouched.
                    if (seq != searchSeq) return
                    if (page == 1) {
                        // The first page replaces the list instead of appending to it.
                        mUsers.clear()
                    }
                    // An empty first page shows the empty view; an empty later page undoes the
                    // increment so page stays on the last page that had rows.
                    if (bean?.relationData.isNullOrEmpty()) {
                        if (page == 1) {
                            tvEmpty.visible()
                        } else {
                            page--
                        }
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mUsers.addAll(bean?.relationData!!)
                        // Compares total rows with page times 10: page 2 with 15 rows gives 15 <
                        // 20, so loading stops; 20 rows keeps it open.
                        if (mUsers.size < page * 10) {
                            mAdapter.loadMoreModule.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                    mAdapter.notifyDataSetChanged()

                }

            })
    }
}
