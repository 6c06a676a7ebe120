/*
 * Shows one user's posts in a paged list, with pull-to-refresh and load-more, fetched from
 * "blog/blogInfo/userAll" ten at a time. The user id comes from the "uid" argument set by
 * instance. All setup runs in onFirstVisibleToUser: the delete broadcast, the list and its click
 * handlers, then the first request. mDatas is the list the adapter shows; doRequest fills or
 * clears it according to page, which onRefresh resets and onLoadMore advances. onRequestFinish
 * stops the spinner and turns load-more back on, and video rows are paused through their view
 * holders before leaving or pausing the screen.
 */
package com.gartemex.siyu.ui.main.fragment

import com.google.gson.JsonElement
import android.content.Intent
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicPraiseType
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.DynamicImageDetailActivity
import com.gartemex.siyu.ui.main.DynamicTextDetailActivity
import com.gartemex.siyu.ui.main.DynamicVideoDetailActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.adapter.HomePageDynamicAdapter
import com.gartemex.siyu.ui.main.adapter.provider.DynamicVideoProvider
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.dialog.HomeDynamicShareDialog
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.toRequestBody

import java.io.Serializable

class UserDynamicFragment : BaseFragment(), OnLoadMoreListener {

    companion object {

        /**
         * The uid property reads the "uid" argument set here; a fragment created without this
         * factory gets an empty uid.
         */
        fun instance(uid: String): Fragment {
            return UserDynamicFragment().also {
                it.arguments = bundleOf("uid" to uid)
            }
        }

    }

    override fun contentViewId(): Int {
        return R.layout.fragment_nearby_play
    }

    override fun onFirstVisibleToUser() {
        // Drops a deleted post from the list when its id arrives in the broadcast; if no loaded
        // item has that id, index is -1 and nothing changes.
        obBroadcast(this, arrayOf("com.gartemex.siyu.action.delete_dynamic")) { _, intent ->
            if (intent != null && intent.action == "com.gartemex.siyu.action.delete_dynamic")
                intent.getStringExtra("id").let { id ->
                    val index = mDatas.indexOfFirst { it.id == id }
                    if (index != -1) {
                        mDatas.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    }
                }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).apply {
            setOnRefreshListener {
                onRefresh()
            }
        }

        adapter.loadMoreModule.setOnLoadMoreListener(this)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter

        // Shown by the adapter whenever mDatas is empty, including after a first page that returns
        // no items.
        val emptyView = layoutInflater.inflate(R.layout.view_empty_layout, requireView().findViewById<RecyclerView>(R.id.mRecyclerView), false)
        emptyView.findViewById<TextView>(cn.kt.baselib.R.id.tvContent).text = "Ta还没有发布过动态哦～"
        adapter.setEmptyView(emptyView)


        // Video posts pass the whole bean to the detail screen, while image and text posts pass
        // only their id. The row's video is paused first so it does not keep playing behind the
        // new screen.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (mDatas[position].type == DynamicType.VIDEO) {
                toDetail = true
                pauseVideo(position)
                Intent(requireActivity(), DynamicVideoDetailActivity::class.java).apply {
                    putExtra("data", mDatas[position] as Serializable)
                }.also {
                    startActivity(it)
                }
            } else {
                if (mDatas[position].isImage) {
                    Intent(context, DynamicImageDetailActivity::class.java).fillIntentArguments(
                        "id" to mDatas[position].id
                    ).also {
                        startActivity(it)
                    }
                } else {
                    Intent(context, DynamicTextDetailActivity::class.java).fillIntentArguments(
                        "id" to mDatas[position].id
                    ).also {
                        startActivity(it)
                    }
                }

            }
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            when {
                // Despite the view name, ivMore opens the post author's profile, keyed by userId
                // rather than the post id.
                view.id == R.id.ivMore -> {
                    Intent(context, UserInfoActivity::class.java).fillIntentArguments(
                        "id" to mDatas[position].userId
                    ).also {
                        startActivity(it)
                    }
                }
                view.id == R.id.viewTouchLike -> {
                    likeDynamic(
                        position,
                        mDatas[position]
                    )
                }
                view.id == R.id.ivShare -> {
                    val shareDialog = HomeDynamicShareDialog()
                    shareDialog. arguments= bundleOf("data" to mDatas[position])
                    shareDialog.show(getChildFragmentManager(),"")
                }
                // Comment taps send clickType 1 and video-area taps send -1, so the detail screen
                // can tell which part of the row was tapped.
                view.id == R.id.viewTouchComment -> jumpActivity(position, 1)
                view.id == R.id.videoViewTouch -> jumpActivity(position, -1)
            }

        }

        adapter.loadMoreModule.isEnableLoadMore = true

        // Posted to the view's queue so the spinner is set once the layout is attached; the first
        // request uses page 1.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
            doRequest()
        }
    }

    /**
     * 1-based page number sent as pageNo. onLoadMore raises it before requesting, and doRequest
     * lowers it again when a later page fails or comes back empty.
     */
    var page = 1


    /**
     * Routes to the same detail screens as a row click, but also passes clickType and an empty
     * "type". Only the video screen is started for a result, with request code 4.
     */
    fun jumpActivity(position: Int, clickType: Int) {
        if (mDatas[position].type == DynamicType.VIDEO) {
            toDetail = true
            pauseVideo(position)
            Intent(context, DynamicVideoDetailActivity::class.java).fillIntentArguments(
                "data" to mDatas[position],
                "type" to "",
                "clickType" to clickType,
            ).also {
                startActivityForResult(it, 4)
            }
        } else {
            if (mDatas[position].isImage) {
                Intent(context, DynamicImageDetailActivity::class.java).fillIntentArguments(
                    "id" to mDatas[position].id,
                    "type" to "",
                    "clickType" to clickType,
                ).also {
                    startActivity(it)
                }
            } else {
                Intent(context, DynamicTextDetailActivity::class.java).fillIntentArguments(
                    "id" to mDatas[position].id,
                    "type" to "",
                    "clickType" to clickType,
                ).also {
                    startActivity(it)
                }
            }
        }
    }

    /**
     * Sends the logged-in user as userId and the viewed user as blogUserId, with a fixed page size
     * of 10.
     */
    private fun doRequest() {
        Api.get()
            .post(
                "blog/blogInfo/userAll", toRequestBody(
                    mapOf(
                        "userId" to loginUser(this),
                        "blogUserId" to uid,
                        "pageNo" to page,
                        "pageSize" to 10
                    )
                )
            )
            .defaultScheduler().subscribe(object : RespSubscriber<ArrayList<DynamicBean>>(this, null) {
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // Only a failed load-more rolls page back. For example, if page 3 fails, page
                    // becomes 2 and the next load-more asks for 3 again. A failed first page
                    // leaves page at 1 and keeps the old items.
                    if (page > 1) {
                        page--
                        checkLoadMoreModule(adapter) {
                            it.loadMoreFail()
                        }
                    }
                }

                override fun onSuccess(data: ArrayList<DynamicBean>?, msg: String?) {
                    val list = data as ArrayList<DynamicBean>?
                    if (page == 1) {
                        // first page
                        mDatas.clear()
                    }

                    // An empty page ends load-more. Lowering page means a later load-more asks for
                    // the same page again instead of skipping it.
                    if (list.isNullOrEmpty()) {
                        checkLoadMoreModule(adapter) {
                            it.loadMoreEnd()
                        }
                        if (page > 1) {
                            /// 恢复page
                            page--
                        }

                    } else {
                        mDatas.addAll(list)
                        // A first page shorter than the page size means there is nothing more. For
                        // example, 7 items ends load-more with true, which hides the end footer.
                        // Exactly 10 items calls loadMoreComplete, so the next scroll fetches page
                        // 2 even if it turns out empty.
                        if (page == 1 && mDatas.size < 10) {
                            checkLoadMoreModule(adapter) {
                                it.loadMoreEnd(true)
                            }
                        } else {
                            checkLoadMoreModule(adapter) {
                                it.loadMoreComplete()
                            }
                        }
                    }

                    // A full refresh is used because the list may have been cleared and refilled,
                    // not just appended to.
                    adapter.notifyDataSetChanged()
                }

                override fun showToast(): Boolean = true

            })
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Pauses every row flagged as active so no video keeps playing while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        mDatas.forEachIndexed { index, item ->
            if (item.isActive) {
                pauseVideo(index)
            }
        }
    }

    /**
     * findViewHolderForLayoutPosition returns null for rows that are not laid out, so an
     * off-screen video is not touched; only auto-play video holders are deactivated.
     */
    private fun pauseVideo(position: Int) {
        activity?.runOnUiThread {
            val viewHolder =
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForLayoutPosition(position)
            if (viewHolder is DynamicVideoProvider.AutoPlayViewHolder) {
                viewHolder.deactivate()
            }
        }
    }

    private var toDetail = false

    override fun onResume() {
        super.onResume()
    }

    /**
     * The adapter is built on this same list, so changes here appear on screen only after one of
     * the adapter notify calls.
     */
    private val mDatas = arrayListOf<DynamicBean>()


    /**
     * The like state is flipped locally only after the server accepts the call. For example, give
     * YES with giveNum 5 becomes NO with 4, and a null giveNum counts as 0. The post id is passed
     * for both id arguments, and a null id is sent as "".
     */
    private fun likeDynamic(position: Int, dynamicBean: DynamicBean) {
        showDialog()
        Api.blogPraise(
            dynamicBean.id ?: "", dynamicBean.id ?: "",
            DynamicPraiseType.BLOG
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this@UserDynamicFragment, null) {
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }

                override fun onSuccess(data: JsonElement?, msg: String?) {
                    if (dynamicBean.give == StateBoolean.YES) {
                        dynamicBean.give = StateBoolean.NO
                        dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) - 1
                    } else {
                        dynamicBean.give = StateBoolean.YES
                        dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) + 1
                    }
                    adapter.notifyItemChanged(position)
                }

                override fun showToast(): Boolean = true

            })
    }

    /**
     * Lazy, so the adapter is created on first use with the mDatas list above.
     */
    private val adapter by lazy {
        HomePageDynamicAdapter(mDatas, true)
    }

    /**
     * Load-more is switched off while page is reset to 1, so a scroll cannot start a load-more
     * that mixes with the refresh; onRequestFinish turns it back on.
     */
    private fun onRefresh() {
        page = 1
        adapter.loadMoreModule.isEnableLoadMore = false
        doRequest()
    }

    private val uid: String by lazy {
        arguments?.getString("uid") ?: ""
    }

    /**
     * page is advanced before the request. doRequest rolls it back if that page comes back empty
     * or the request fails.
     */
    override fun onLoadMore() {
        page++
        doRequest()
    }

    /**
     * Runs after each request ends, whether it succeeded or failed. It clears both the
     * pull-to-refresh spinner and the initial spinner set at startup.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        adapter.loadMoreModule.isEnableLoadMore = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
