/*
 * Lists the users who liked the dynamic post passed in the arguments under "data".
 * RecyclerFragment handles paging and list display; this class supplies only the adapter, the
 * empty view and the request. Tapping a row opens that user's profile by their userId.
 */
package com.gartemex.siyu.ui.main.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.base.RecyclerFragment
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.adapter.DynamicPraiseUserAdapter
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody
import io.reactivex.Flowable
import okhttp3.ResponseBody

class DynamicPraiseListFragment : RecyclerFragment<UserBean>() {
    private val dynamicBean: DynamicBean? by lazy {
        arguments?.getSerializable("data") as DynamicBean?
    }
    override val adapter: DynamicPraiseUserAdapter by lazy {
        DynamicPraiseUserAdapter(mDatas)
    }

    /**
     * The empty view is inflated against the fragment's mRecyclerView only to get its layout
     * params; it is not attached here.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(
            R.layout.view_comment_empty_layout,
            view?.findViewById<RecyclerView>(R.id.mRecyclerView),
            false
        )
    }

    override fun onFirstVisibleToUser() {
        // The base setup runs first, then the empty view and row clicks are attached to the
        // adapter.
        super.onFirstVisibleToUser()
        setEmptyView(emptyView)
        adapter.setOnItemClickListener { _, _, i ->
            startActivity<UserInfoActivity>(Pair("id", mDatas[i].userId))
        }
    }

    /**
     * Fetches one page of liking users: page comes from RecyclerFragment, pageSize is 10, and
     * blogId is empty when no post was passed.
     */
    override fun request(): Flowable<ResponseBody> {
        return Api.get().post(
            "blog/blogInfo/userGiveAll",
            mapOf(
                "userId" to loginUser(),
                "blogId" to (dynamicBean?.id ?: ""),
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        )
    }
}
