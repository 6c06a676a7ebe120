/*
 * Shows a paged list of gift rewards received on one blog post, fetched by posting the logged-in
 * user id, the post id from the "data" argument and the current page; mDatas and page come from
 * RecyclerFragment, which this class feeds through request and adapter.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.recyclerview.widget.RecyclerView
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.main.adapter.DynamicRewardUserAdapter
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.bean.RewardBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody

class DynamicRewardListFragment : RecyclerFragment<RewardBean>() {

    private val dynamicBean by lazy {
        // Null when there are no arguments or no "data" entry, and the request then sends an empty
        // parentId.
        arguments?.getSerializable("data") as DynamicBean?
    }

    override val adapter: DynamicRewardUserAdapter by lazy {
        DynamicRewardUserAdapter(mDatas)
    }

    override fun onFirstVisibleToUser() {
        super.onFirstVisibleToUser()
        // Set only once the view exists, because the lazy inflation below calls view!! and would
        // throw earlier.
        setEmptyView(emptyView)
    }

    private val emptyView by lazy {
        layoutInflater.inflate(
            R.layout.view_comment_empty_layout,
            view!!.findViewById<RecyclerView>(R.id.mRecyclerView),
            false
        )
    }

    /**
     * Page size is fixed at 10 per call.
     */
    override fun request(): Flowable<ResponseBody> {
        return Api.get().post(
            "chat/giftReceiveLog/collection/blog",
            mapOf(
                "userId" to loginUser(),
                "parentId" to (dynamicBean?.id ?: ""),
                "type" to "BLOG",
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        )
    }
}
