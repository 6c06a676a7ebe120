/*
 * Shows one comment, passed in the launching intent, in a list header and pages its replies below
 * it, fetching ten per request. onCreate wires up the list, load-more, the like buttons and the
 * reply box, then fills the header and loads page one. The load-more listener and getData share
 * the page counter: the listener raises it before each fetch, and an empty or failed later page
 * lowers it again. likeDynamic sends a praise request, then flips the like state and count on the
 * given bean itself and redraws either one list row or the header.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.interval

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicCommentType
import com.gartemex.siyu.net.DynamicPraiseType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.adapter.DynamicCommentListAdapter
import com.gartemex.siyu.ui.main.bean.CommentBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.showDynamicCommentDialog
import com.google.gson.JsonElement

import kotlinx.android.synthetic.main.activity_dynamic_comment_list.*
import kotlinx.android.synthetic.main.header_dynamic_comment_top.view.*

class DynamicCommentListActivity : TitleActivity() {

    // Backing list handed to the adapter; getData changes it in place, so the list only redraws
    // after a notify call.
    val mComments = ArrayList<CommentBean>()
    private val mAdapter
            by lazy { DynamicCommentListAdapter(mComments) }
    // Inflated with the RecyclerView as parent but not attached, so it gets list layout params;
    // first used in onCreate after setContentView, when that view exists.
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_dynamic_comment_top,
            findViewById(R.id.mRecyclerView), false
        )
    }
    // The cast throws if the intent has no CommentBean under "data".
    private val mData by lazy { intent.getSerializableExtra("data") as CommentBean }
    // One-based page number sent as pageNo.
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_comment_list)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.setHeaderView(headerView)
        mRecyclerView.adapter = mAdapter

        mAdapter.loadMoreModule.isEnableLoadMore = true
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Raised before fetching; getData's callbacks lower it again on an empty or failed
            // page.
            page++
            getData()
        }
        // The top comment lives in the header, so it has no adapter position
        headerView.findViewById<TextView>(R.id.tvLike).setOnClickListener {
            likeDynamic(-1, mData, DynamicPraiseType.COMMENT)
        }
        // position indexes mComments directly, and adding headerLayoutCount gives the adapter row,
        // e.g. data index 2 with one header redraws row 3.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val bean = mComments[position]
            when (view.id) {
                R.id.tvLike -> {
                    likeDynamic(
                        position + mAdapter.headerLayoutCount,
                        bean, DynamicPraiseType.REPLY
                    )
                }
            }
        }
        flComment.setOnClickListener {
            showDynamicCommentDialog(
                mData.blogId ?: "", mData.userId ?: "",
                DynamicCommentType.COMMENT, mData.id ?: "",
                mData.userNickName ?: ""
            ) { id, _ ->
                if (id == 1) {
                    // After a reply is posted, reload from page one, which replaces the list on
                    // success, and notify other screens through the local broadcast.
                    page = 1
                    getData()
                    sendLocalBroadcast("com.gartemex.siyu.action.refresh.comment")
                }
            }
        }
        refreshTopData()
        getData()
    }

    private fun refreshTopData() {
        headerView.apply {
            avatar.setImageURI(mData.userAvatar)
            tvNick.text = mData.userNickName
            tvContent.text = mData.content
            tvLike.text = mData.giveNum.toString()
            tvLike.isSelected = mData.give == StateBoolean.YES
            // Shows the distance and the elapsed time when a distance is present, otherwise only
            // the elapsed time.
            tvTime.text = if (mData.distance.isNotEmpty()) {
                "${mData.distance} ｜ ${mData.createTime?.interval()}"
            } else {
                mData.createTime?.interval()
            }
        }
    }

    fun getData() {
        Api.get()
            .post(
                "blog/blogInfo/userSendCommentAll",
                mapOf(
                    "userId" to loginUser(),
                    "id" to (mData.id ?: ""),
                    "pageNo" to page,
                    "pageSize" to 10
                )
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<CommentBean>>(this) {
                override fun onSuccess(data: ArrayList<CommentBean>?, msg: String) {
                    // Clearing only on success keeps the old rows visible if a refresh fails.
                    if (page == 1) mComments.clear()
                    if (data.isNullOrEmpty()) {
                        // Stepping back lets the next load-more ask for the same page again.
                        if (page > 1) page--
                        mAdapter.loadMoreModule.loadMoreEnd(false)
                    } else {
                        mComments.addAll(data)
                        // Counts only the rows loaded so far, e.g. two full pages give 20.
                        title = "${mComments.size}条评论"
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                    // A full redraw, since the list may have been cleared.
                    mAdapter.notifyDataSetChanged()
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // A failed later page undoes its increment and lets the user retry it.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }

    private fun likeDynamic(position: Int, commentBean: CommentBean, type: DynamicPraiseType) {
        // Read before the request, so the toggle direction is fixed at click time.
        val give = commentBean.give
        showDialog(null, false)
        Api.blogPraise(mData.blogId ?: "", commentBean.id ?: "", type)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(data: JsonElement?, msg: String) {
                    // Example: liked with giveNum 5 becomes unliked with 4; unliking with a null
                    // count gives -1, clamped to 0; liking with a null count gives 1.
                    if (give == StateBoolean.YES) {
                        commentBean.give = StateBoolean.NO
                        commentBean.giveNum = (commentBean.giveNum ?: 0) - 1
                        if ((commentBean.giveNum ?: 0) < 0)
                            commentBean.giveNum = 0
                    } else {
                        commentBean.give = StateBoolean.YES
                        commentBean.giveNum = (commentBean.giveNum ?: 0) + 1
                    }
                    // Header likes pass position -1, so only replies redraw a list row.
                    if (type == DynamicPraiseType.REPLY) {
                        mAdapter.notifyItemChanged(position)
                    } else {
                        headerView.tvLike.isSelected = commentBean.give == StateBoolean.YES
                        headerView.tvLike.text = commentBean.giveNum.toString()
                    }
                }
            })
    }
}
