/*
 * Shows the paged comment list for one dynamic post passed in the arguments under "data". It lets
 * the user comment on the post or reply to a comment, and toggles likes on comments. All wiring
 * happens once in onFirstVisibleToUser. getData fetches one page using the shared page counter,
 * which load-more increments and refresh resets to 1; onRequestFinish then re-enables refresh and
 * load-more. A sent comment reloads the whole list, while a like flips the state of one item in
 * place and redraws only that row.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicCommentType
import com.gartemex.siyu.net.DynamicPraiseType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.DynamicCommentListActivity
import com.gartemex.siyu.ui.main.adapter.DynamicCommentAdapter
import com.gartemex.siyu.ui.main.bean.CommentBean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showDynamicCommentDialog
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.fragment_dynamic_comment_list.*
import kotlinx.android.synthetic.main.view_comment_empty_layout.view.*
import java.util.ArrayList

class DynamicCommentListFragment : BaseFragment() {
    override fun contentViewId(): Int = R.layout.fragment_dynamic_comment_list

    /**
     * The adapter wraps mDatas directly, so every change to mDatas has to be followed by a notify
     * call.
     */
    private val mAdapter: DynamicCommentAdapter by lazy {
        DynamicCommentAdapter(mDatas)
    }

    private val dynamicBean: DynamicBean? by lazy {
        arguments?.getSerializable("data") as DynamicBean?
    }

    /**
     * This is the backing list shared with the adapter. It is cleared only when a page-1 response
     * arrives, so old rows stay visible while a refresh is loading.
     */
    private val mDatas = ArrayList<CommentBean>()
    /**
     * 1-based page number sent as pageNo. It is stepped back when a later page comes back empty or
     * fails, so the next load-more asks for the same page again.
     */
    private var page = 1

    private val emptyView: View by lazy {
        layoutInflater.inflate(
            R.layout.view_comment_empty_layout,
            mRecyclerView,
            false
        )
    }

    override fun onFirstVisibleToUser() {
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context!!)
        mRecyclerView.adapter = mAdapter
        mAdapter.setEmptyView(emptyView)
        // The placeholder text stays blank until the first page confirms there are no comments, so
        // the empty message does not flash while loading.
        emptyView.tvContent.text = ""
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Swipe refresh is turned off during load-more so a refresh cannot reset page
            // mid-request; onRequestFinish turns it back on.
            mSwipeRefreshLayout.isEnabled = false
            page++
            getData()
        }
        mSwipeRefreshLayout.setOnRefreshListener {
            onRefresh()
        }
        mAdapter.setOnItemClickListener { _, _, i ->
            val bean = mDatas[i]
            goComment(bean)
        }
        mAdapter.mActionLister = object : DynamicCommentAdapter.ActionListener {
            override fun onAction(commentBean: CommentBean) {
                startActivityForResult<DynamicCommentListActivity>(
                    6,
                    Pair("data", commentBean)
                )
            }


            override fun onPraise(position: Int, commentBean: CommentBean) {
                likeDynamic(position, commentBean)
            }
        }
        tv_comment.setOnClickListener {
            goComment()
        }
        // Posting to the view sets the refreshing indicator after layout, then loads page 1.
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            getData()
        }
    }

    private fun getData() {
        Api.get().post(
            "blog/blogInfo/userCommentAll",
            mapOf(
                "userId" to loginUser(),
                "blogId" to (dynamicBean?.id ?: ""),
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<ArrayList<CommentBean>>(this) {
            override fun showToast(): Boolean = true

            override fun onSuccess(bean: ArrayList<CommentBean>?, statusMsg: String?) {
                // Clearing here instead of in onRefresh keeps the old rows visible until the fresh
                // first page has actually arrived.
                if (page == 1) mDatas.clear()
                if (bean.isNullOrEmpty()) {
                    // An empty first page shows the no-comments text and ends load-more.
                    if (page == 1) {
                        emptyView.tvContent.text = "还没有评论哦~"
                        mAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        // For example, if page 3 comes back empty, page returns to 2, so it keeps
                        // pointing at the last page that held data.
                        page--
                        mAdapter.loadMoreModule.loadMoreEnd()
                    }
                } else {
                    mDatas.addAll(bean)
                    // Page 1 was not started by load-more, so it has no load-more state to
                    // complete.
                    if (page > 1) mAdapter.loadMoreModule.loadMoreComplete()
                }
                mAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                // A failed first page leaves page at 1; a failed page n reverts page to n-1 and
                // marks load-more as failed so it can be retried.
                if (page > 1) {
                    page--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            }

        })
    }


    private fun onRefresh() {
        this.page = 1
        // Load-more is disabled during the reload so scrolling cannot raise page before the new
        // first page arrives.
        mAdapter.loadMoreModule.isEnableLoadMore = false
        getData()
    }

    /**
     * 弹出评论框
     * @param commentBean 为空则是评论动态，否则是评论某条评论
     */
    private fun goComment(commentBean: CommentBean? = null) {
        dynamicBean?.let {
            val replyId: String
            val replyUserId: String
            val type: DynamicCommentType
            // A reply targets the comment: its id becomes replyId and its author becomes the reply
            // user, with type COMMENT. Otherwise the post's author is the target, with an empty
            // replyId and type BLOG.
            if (commentBean != null) {
                replyId = commentBean.id ?: ""
                replyUserId = commentBean.userId ?: ""
                type = DynamicCommentType.COMMENT
            } else {
                replyId = ""
                replyUserId = it.userId ?: ""
                type = DynamicCommentType.BLOG
            }
            showDynamicCommentDialog(
                this,
                dynamicBean?.id ?: "",
                replyUserId,
                type,
                replyId,
                commentBean?.userNickName ?: ""
            ) { resultCode, _ ->
                when (resultCode) {
                    // Only result code 1 reloads the list from page 1; other codes are ignored.
                    1 -> {
                        mSwipeRefreshLayout.isRefreshing = true
                        onRefresh()
                    }
                }
            }
        }
    }

    /**
     * 赞评论
     */
    private fun likeDynamic(position: Int, commentBean: CommentBean) {
        // A non-cancelable dialog blocks repeated taps while the like request runs.
        showDialog(cancelable = false)
        Api.blogPraise(
            commentBean.blogId ?: "",
            commentBean.id ?: "",
            DynamicPraiseType.COMMENT
        ).defaultScheduler().subscribe(object : RespSubscriber<JsonElement>(this) {
            override fun showToast(): Boolean = true

            override fun onSuccess(bean: JsonElement?, statusMsg: String?) {
                // The state is toggled locally once the server call succeeds. For example, liked
                // with 5 becomes unliked with 4, and unliked with 5 becomes liked with 6. A null
                // count is treated as 0.
                if (commentBean.give == StateBoolean.YES) {
                    commentBean.give = StateBoolean.NO
                    commentBean.giveNum = (commentBean.giveNum ?: 0) - 1
                } else {
                    commentBean.give = StateBoolean.YES
                    commentBean.giveNum = (commentBean.giveNum ?: 0) + 1
                }
                // Only the tapped row is rebound, using the position reported by the adapter
                // callback.
                mAdapter.notifyItemChanged(position)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }

        })
    }

    /**
     * Restores the swipe refresh and load-more that getData's callers disabled, and stops the
     * refresh indicator.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = true
        mAdapter.loadMoreModule.isEnableLoadMore = true
    }
}
