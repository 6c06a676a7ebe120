/*
 * Shows paged comments for one product, identified by the "id" extra. The RecyclerActivity base
 * calls request() for each page. The refresh spinner is switched on through a posted task, so the
 * first load is shown as in progress.
 */
package com.gartemex.siyu.ui.store.activity

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.store.adapter.StoreGoodsCommentAdapter
import com.gartemex.siyu.ui.store.bean.GoodsComment
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * 商品评论列表页
 */
class GoodsCommentListActivity : RecyclerActivity<GoodsComment>() {
    private val commentAdapter: StoreGoodsCommentAdapter by lazy {
        StoreGoodsCommentAdapter(mDatas).apply {
            // Makes goodsCommentView report child clicks; no child-click listener is set in this
            // class.
            addChildClickViewIds(R.id.goodsCommentView)
        }
    }

    //商品id
    private val gid by lazy { intent.getStringExtra("id") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("更多评论")

        // 1dp elevation converted to whole pixels. Density 3.0 gives 3, and density 2.625
        // truncates to 2.
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())
        setEmptyView("还没有评论哦～")

        // post runs the change after the view is attached, not during onCreate.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).post {
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
        }
    }

    override fun request(): Flowable<ResponseBody> {
        // JSON body; page comes from the base class and the page size is fixed at 10.
        return Api.get().post("user/goodsEvaluate/collection",
                mapOf("goodsId" to gid, "pageNo" to page, "pageSize" to 10).toRequestBody())
    }

    override val adapter: StoreGoodsCommentAdapter get() {
        return commentAdapter
    }
}
