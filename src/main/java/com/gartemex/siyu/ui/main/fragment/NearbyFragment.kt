/*
 * Shows a paged feed of dynamics of type "NEAR" in a RecyclerView with swipe-to-refresh and
 * load-more. Requests go through doRequest to the view model with the current page, results come
 * back through the mResult observer, and the action observer ends the refresh state. The page
 * counter and mDatas are shared by the refresh, load-more and result paths, so page must be set
 * before each request and corrected when a page comes back empty. Item clicks open a detail screen
 * or user profile, or toggle a like. A delete broadcast and three LiveEventBus channels keep the
 * list current.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.gartemex.siyu.ui.main.adapter.NearbyDynamicAdapter
import com.gartemex.siyu.ui.main.adapter.provider.DynamicVideoProvider
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.viewmodel.HomeDynamicViewModel
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.jump
import com.gartemex.siyu.util.obBroadcast
import com.google.gson.JsonElement
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_nearby_play.*

class NearbyFragment : BaseFragment(), OnLoadMoreListener {
    // Backing list handed to the adapter; it is changed in place here and the adapter is then
    // notified.
    private val mDatas = ArrayList<DynamicBean>()
    private val adapter: NearbyDynamicAdapter by lazy { NearbyDynamicAdapter(mDatas) }
    private val mViewModel: HomeDynamicViewModel by lazy {
        ViewModelProvider(
            this
        ).get(
            HomeDynamicViewModel::class.java
        )
    }
    private var mEmptyView: TextView? = null
    private var toDetail = false
    // Page numbers start at 1. onLoadMore increments before requesting and an empty result
    // decrements, so if page 3 returns nothing, page goes back to 2 and the next load-more asks
    // for 3 again.
    private var page = 1
    override fun contentViewId(): Int {
        return R.layout.fragment_nearby_play
    }

    override fun onFirstVisibleToUser() {
        // Removes only the first item whose id matches the broadcast id, and does nothing if no
        // item matches.
        obBroadcast("com.gartemex.siyu.action.delete_dynamic") { _, intent ->
            if (intent?.action == "com.gartemex.siyu.action.delete_dynamic") {
                val id = intent.getStringExtra("id")


                val index = mDatas.indexOfFirst {
                    it.id == id
                }
                if (index != -1) {
                    mDatas.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }
            }

        }

        liveBusSetting()
        mSwipeRefreshLayout.setOnRefreshListener { onRefresh() }
        adapter.loadMoreModule.setOnLoadMoreListener(this)
        mRecyclerView.setHasFixedSize(true)
        // A fragment that is not attached has no context, so this throws instead of building a
        // layout manager.
        mRecyclerView.layoutManager = LinearLayoutManager(context ?: throw NullPointerException())
        mRecyclerView.adapter = adapter
        // Inflated with the RecyclerView as parent but not attached, so it gets that parent's
        // layout params.
        val emptyView = layoutInflater.inflate(
            R.layout.view_empty_layout,
            mRecyclerView,
            false
        )
        this.mEmptyView = emptyView.findViewById(cn.kt.baselib.R.id.tvContent)
        mEmptyView?.text = "还没有相关数据"
        adapter.setEmptyView(emptyView)
        adapter.setOnItemClickListener { _, _, position ->
            jumpActivity(position, -1)
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val dynamicBean = mDatas[position]
            when (view.id) {
                R.id.iv_head -> {
                    jump<UserInfoActivity>("id" to dynamicBean.userId)
                }
               R.id.tvItemPlayDzNum ->{
                   likeDynamic(position, dynamicBean)
               }
                R.id.layoutPraise ->{
                    jumpActivity(position, 1)
                }
                R.id.layoutcomment ->{
                    jumpActivity(position, 2)
                }
            }
        }
        adapter.loadMoreModule.isEnableLoadMore = true

        mViewModel.mResult.observe(viewLifecycleOwner, Observer {
            // Clearing happens when the result arrives, not when the refresh starts, so the old
            // rows stay visible while the first page loads.
            if (page == 1) {
                mDatas.clear()
            }
           if (null == it || it.isEmpty()) {
                adapter.checkLoadMoreModule {
                    it.loadMoreEnd()
                }
                if (page > 1) {
                    page--
                }
            } else {
                mDatas.addAll(it)
                // A first page under 10 items is treated as the whole feed, so load-more is ended
                // with true. For example, 7 items end it, while 10 items only complete the current
                // load.
                if (page == 1 && mDatas.size < 10) {
                    adapter.checkLoadMoreModule {
                        it.loadMoreEnd(true)
                    }

                } else {
                    adapter.checkLoadMoreModule {
                        it.loadMoreComplete()
                    }
                }
            }
            adapter.notifyDataSetChanged()
            // The empty view's text is reset whenever the list ends up empty after a result.
            if (mDatas.isEmpty()) {
                mEmptyView?.text = "还没有相关的数据"
            }

        })
        // onRequestFinish stops the spinner and turns load-more back on after onRefresh turned it
        // off.
        mViewModel.action.observe(viewLifecycleOwner, Observer {
            // 4: request finished, 5: request failed
            when (it.action) {
                4 -> {
                    onRequestFinish()
                }
                5 -> {
                    errorToast(it.message)

                }
            }
        })
        // Posted so the layout is attached before the spinner is shown, then the first page is
        // requested.
        mSwipeRefreshLayout.post() {
            mSwipeRefreshLayout.isRefreshing = true
            doRequest()
        }


    }

    private fun doRequest() {
        mViewModel.loadData("NEAR", page)
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
        // Any item marked active is deactivated by position, so videos stop when the fragment
        // pauses.
        mDatas.forEachIndexed { i, t ->
            if (t.isActive) {
                pauseVideo(i)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun onRefresh() {
        page = 1
        // Load-more is off during a refresh so it cannot bump page while page 1 is loading.
        // onRequestFinish turns it back on.
        adapter.loadMoreModule.isEnableLoadMore = false
        doRequest()
    }

    private fun pauseVideo(position: Int) {
        activity?.runOnUiThread {
            // Returns null for rows that are off screen or are not video rows, and the as? cast
            // then gives null too, so nothing is deactivated.
            val viewHolder =
                mRecyclerView.findViewHolderForLayoutPosition(position) as? DynamicVideoProvider.AutoPlayViewHolder
            viewHolder?.deactivate()
        }

    }

    override fun onLoadMore() {
        page++
        doRequest()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
        adapter.loadMoreModule.isEnableLoadMore = true
        mSwipeRefreshLayout.isEnabled = true

    }

    private fun likeDynamic(position: Int, dynamicBean: DynamicBean) {
        // The dynamic id fills both id arguments, with an empty string when it is null.
        Api.blogPraise(
            dynamicBean.id ?: "",
            dynamicBean.id ?: "",
            DynamicPraiseType.BLOG
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                override fun onSuccess(obj: JsonElement?, msg: String?) {
                    // The like state changes only after the server succeeds. For example, give YES
                    // with giveNum 5 becomes NO with 4, and a null count counts as 0.
                    if (dynamicBean.give == StateBoolean.YES) {
                        dynamicBean.give = StateBoolean.NO
                        dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) - 1
                    } else {
                        dynamicBean.give = StateBoolean.YES
                        dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) + 1
                    }
                    // Uses the position captured when the row was clicked to update that row's
                    // like view.
                    adapter.setTvLikeStatue(position)
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }

                // Returning true lets the subscriber show a toast.
                override fun showToast(): Boolean {
                    return true
                }
            })


    }

    override fun onDestroy() {
        super.onDestroy()

    }

    fun liveBusSetting() {
        // Each of the three channels reloads the feed from page 1 when its payload is "NEAR".
        // Observing with the fragment as owner ties the subscription to the fragment's lifecycle.
        LiveEventBus.get("video_item_like", String::class.java).observe(this, Observer {
            if (it != null && "NEAR" == it) {
                onRefresh()
            }
        })
        LiveEventBus.get("Image_item_like", String::class.java).observe(this, Observer {
            if (it != null && "NEAR" == it) {
                onRefresh()
            }

        })
        LiveEventBus.get("text_item_like", String::class.java).observe(this, Observer {
            if (it != null && "NEAR" == it) {
                onRefresh()
            }

        })

    }

    // clickType is -1 for a whole-item tap, 1 for the praise area and 2 for the comment area, and
    // is forwarded to the detail screen.
    fun jumpActivity(position: Int, clickType: Int) {
        val dynamicBean = mDatas[position]
        when (dynamicBean.type) {
            DynamicType.VIDEO -> {
                toDetail = true
                // The row's video is stopped before the detail screen opens.
                pauseVideo(position)
                val intent =
                    Intent(
                        activity ?: throw NullPointerException(),
                        DynamicVideoDetailActivity::class.java
                    )
                // Video detail receives the whole bean, while image and text detail receive only
                // the id.
                intent.putExtra("data", dynamicBean)
                intent.putExtra("type", "NEAR")
                intent.putExtra("clickType",clickType)
                startActivity(intent)
            }
            else -> {
                // Non-video items choose image or text detail by isImage.
                if (dynamicBean.isImage) {
                    jump<DynamicImageDetailActivity>(
                        "id" to dynamicBean.id, "type" to "NEAR",
                        "clickType" to clickType
                    )
                } else {
                    jump<DynamicTextDetailActivity>(
                        "id" to dynamicBean.id, "type" to "NEAR",
                        "clickType" to clickType
                    )
                }
            }
        }
    }


}
