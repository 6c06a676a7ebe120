/*
 * Shows a paged list of evaluations for one user's skill, with a header of tag chips taken from
 * the SkillDetailBean passed in the intent. Swipe-to-refresh resets `page` to 1 and load-more
 * increments it, and both then call getData. getData replaces `mEvaluates` on page 1, appends to
 * it on later pages, and rolls `page` back when a later page fails or comes back empty. Each
 * gesture disables the other until onRequestFinish turns both back on.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.EvaluateAdapter
import com.gartemex.siyu.ui.main.adapter.SkillLabelsAdapter
import com.gartemex.siyu.ui.main.bean.EvaluateBean
import com.gartemex.siyu.ui.main.bean.SkillDetailBean
import com.gartemex.siyu.ui.main.bean.SkillLabel
import com.gartemex.siyu.util.toRequestBody
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.activity_god_evaluate_list.*
import kotlinx.android.synthetic.main.header_evaluate_tags_info.view.*

class GodEvaluateListActivity : TitleActivity() {

    private val mEvaluates = arrayListOf<EvaluateBean>()
    private val mEvaluateTags = arrayListOf<SkillLabel>()
    private val mAdapter by lazy { EvaluateAdapter(mEvaluates) }
    private val mTagAdapter by lazy { SkillLabelsAdapter(mEvaluateTags) }
    // The RecyclerView is passed only so the root gets proper layout params; attachToRoot is false
    // because addHeaderView attaches the header to the list.
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_evaluate_tags_info,
            findViewById<RecyclerView>(R.id.mRecyclerView),
            false
        )
    }
    // `uid` and `sid` may be null and are sent unchanged as userId and skillId in every request.
    private val uid by lazy { intent.getStringExtra("uid") }
    private val sid by lazy { intent.getStringExtra("id") }
    private val mSkillDetail: SkillDetailBean? by lazy {
        intent.getSerializableExtra("data") as? SkillDetailBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_evaluate_list)
        title = "评价详情"
        // Converts 1dp to pixels and truncates it to a whole pixel, so a density of 2.75 gives an
        // elevation of 2.
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())
        mRecyclerView.setHasFixedSize(true)
        mSwipeRefreshLayout.setOnRefreshListener {
            // Load-more stays off while a refresh runs, and onRequestFinish turns it back on.
            mAdapter.loadMoreModule.isEnableLoadMore = false
            onRefresh()
        }
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        headerView.rvTags.setHasFixedSize(true)
        headerView.rvTags.layoutManager = FlexboxLayoutManager(this)
        headerView.rvTags.isNestedScrollingEnabled = false
        headerView.rvTags.adapter = mTagAdapter
        mAdapter.addHeaderView(headerView)
        mRecyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mSwipeRefreshLayout.isEnabled = false
            loadMore()
        }
        // Tags are filled only from the intent, so a refresh reloads evaluations but never the
        // header chips.
        mSkillDetail?.apply {
            if (lablesJsonData != null && lablesJsonData!!.isNotEmpty()) {
                mEvaluateTags.clear()
                mEvaluateTags.addAll(lablesJsonData!!)
                mTagAdapter.notifyDataSetChanged()
            }
        }

        showDialog()
        getData()
    }

    // A 1-based page number shared by onRefresh, loadMore and the response handlers.
    private var page = 1

    private fun getData() {
        Api.get().post(
            "play/order/evaluate/collection",
            mapOf("userId" to uid, "skillId" to sid, "pageNo" to page, "pageSize" to 10)
                .toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object :
                RespSubscriber<List<EvaluateBean>>(this@GodEvaluateListActivity) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    if (page > 1) {
                        // A failed later page undoes the increment, so the next load-more asks
                        // for the same page again.
                        --page
                        // Without this the load-more view stays in Loading and never fires again.
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onSuccess(t: List<EvaluateBean>?, msg: String?) {
                    // Clearing only on page 1 makes a refresh replace the list, while later pages
                    // append to it.
                    if (page == 1) {
                        mEvaluates.clear()
                    }
                    if (t.isNullOrEmpty()) {
                        // An empty later page undoes the increment, so a later load-more asks for
                        // the same page number again.
                        if (page > 1) {
                            --page
                        }
                    } else {
                        mEvaluates.addAll(t!!)
                    }
                    mAdapter.notifyDataSetChanged()
                    // Fewer than 10 items, the page size, means no more pages. If page 1 returns 7
                    // items, loadMoreEnd(true) is called. If page 2 returns nothing, `page` drops
                    // back to 1 and loadMoreEnd(true) is called too. A full page of 10 items calls
                    // loadMoreComplete instead.
                    if ((t?.size ?: 0) < 10) {
                        mAdapter.loadMoreModule.loadMoreEnd(page == 1)
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                }
            })
    }

    private fun onRefresh() {
        page = 1
        getData()
    }

    private fun loadMore() {
        ++page
        getData()
    }

    // Restores both controls after a request, whichever gesture started it.
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isEnabled = true
        mSwipeRefreshLayout.isRefreshing = false
        mAdapter.loadMoreModule.isEnableLoadMore = true
    }

}
