/*
 * Shows a paged feed of posts for one category string, loading pages through HomeDynamicViewModel
 * and drawing them with HomePageDynamicAdapter over the shared mDatas list. Setup runs in
 * onFirstVisibleToUser: event-bus and broadcast listeners, the recycler view, click handlers and
 * observers for the view model's mResult and action LiveData, then a posted refresh that loads
 * page 1. Each result uses the current page to decide whether to replace or extend the list and
 * whether load-more ends, and action code 4 turns load-more back on. Likes and follows call Api
 * directly and patch the tapped bean in place before redrawing its row.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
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
import com.gartemex.siyu.net.HttpAction
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.DynamicImageDetailActivity
import com.gartemex.siyu.ui.main.DynamicTextDetailActivity
import com.gartemex.siyu.ui.main.DynamicVideoDetailActivity
import com.gartemex.siyu.ui.main.GodSkillIntroActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.adapter.HomePageDynamicAdapter
import com.gartemex.siyu.ui.main.adapter.provider.DynamicVideoProvider
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.dialog.DynamicGreetDialog
import com.gartemex.siyu.ui.main.dialog.HomeDynamicShareDialog
import com.gartemex.siyu.ui.main.viewmodel.HomeDynamicViewModel
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.startActivity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_home_dynamic.*

class HomeDynamicFragment : BaseFragment(), OnLoadMoreListener {

    // Label inside the adapter's empty view, kept so its text can change after each result.
    private var mEmptyView: TextView? = null
    // Page last requested; 1 means a refresh that replaces the list.
    private var page = 1

    // The same list instance is handed to the adapter, so every change here must be followed by a
    // notify call on the adapter.
    private val mDatas: ArrayList<DynamicBean> = arrayListOf()
    private val adapter: HomePageDynamicAdapter by lazy {
        HomePageDynamicAdapter(
            mDatas
        )
    }
    // Category sent with each request, passed to detail screens and compared with event-bus
    // payloads; an empty string if the argument is missing.
    private val type: String by lazy { arguments?.getString("type", "") ?: "" }

    private val mViewModel: HomeDynamicViewModel by lazy {
        ViewModelProvider(this).get(HomeDynamicViewModel::class.java)
    }

    // Refreshes whenever the fragment becomes the visible page again, but only after isLoadData
    // shows the views and observers exist.
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible && isLoadData) {
            onRefresh()
        }
    }

    override fun contentViewId(): Int = R.layout.fragment_home_dynamic

    override fun onResume() {
        super.onResume()
        // Cleared on each return; jumpActivity sets it before opening a video detail.
        toDetail = false
    }

    override fun onStart() {
        super.onStart()
    }

    // Deactivates every item flagged active so its video does not keep playing while the fragment
    // is hidden.
    override fun onPause() {
        super.onPause()
        mDatas.forEachIndexed { index, dynamicBean ->
            if (dynamicBean.isActive) {  //去除激活状态
                pauseVideo(index)
            }
        }
    }

    // The holder is null for rows that are not laid out, so the type check skips off-screen items.
    private fun pauseVideo(position: Int) {
        activity?.runOnUiThread {
            val holder = mRecyclerView.findViewHolderForLayoutPosition(position)
            if (holder is DynamicVideoProvider.AutoPlayViewHolder) {
                holder.deactivate()  //不播放视频时，注销激活状态
            }
        }
    }

    // Set only in the posted callback at the end of setup.
    private var isLoadData = false

    override fun onFirstVisibleToUser() {
        liveBusSetting()

        // Removes the first post whose id matches the broadcast extra and notifies that single
        // position, so the adapter stays aligned; an unknown id changes nothing.
        obBroadcast("com.gartemex.siyu.action.delete_dynamic") { _, intent ->
            if (intent?.action == "com.gartemex.siyu.action.delete_dynamic") {
                val id = intent?.getStringExtra("id")
                val position = mDatas.indexOfFirst { vo -> vo.id == id }
                if (position != -1) {
                    mDatas.removeAt(position)
                    adapter.notifyItemRemoved(position)
                }
            }
        }

        adapter.loadMoreModule.setOnLoadMoreListener(this)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context!!)
        mRecyclerView.adapter = adapter
        val emptyView =
            layoutInflater.inflate(R.layout.view_empty_layout, mRecyclerView, false)
        mEmptyView = emptyView.findViewById<TextView>(cn.kt.baselib.R.id.tvContent)
        mEmptyView?.text = "还没有相关数据"
        adapter.setEmptyView(emptyView)

        // A row tap opens its detail with clickType -1; the comment area passes 1 instead.
        adapter.setOnItemClickListener { quickAdapter, v, position ->
            jumpActivity(position, -1)
        }
        // Every branch reads the bean at the tapped position from mDatas.
        adapter.setOnItemChildClickListener { quickAdapter, v, position ->
            val dynamicBean = mDatas[position]
            when (v.id) {
                R.id.ivFaceImage -> {
                    startActivity<UserInfoActivity>("id" to dynamicBean.userId)
                }
                R.id.viewTouchLike -> {
                    likeDynamic(position, dynamicBean)
                }
                R.id.viewTouchComment -> {
                    jumpActivity(position, 1)
                }
                R.id.ivHi -> {
                    DynamicGreetDialog().apply {
                        arguments = bundleOf(
                            "data" to mDatas[position]
                        )
                    }.show(childFragmentManager, "")
                }
                R.id.ivShare -> {
                    HomeDynamicShareDialog().apply {
                        arguments = bundleOf("data" to mDatas[position])
                    }.show(childFragmentManager, "")
                }
                R.id.tvViewAttention -> {
                    attentionUser(position)
                }
                R.id.layoutGodSkillSign -> {
                    startActivity<GodSkillIntroActivity>(
                        "uid" to mDatas[position].userId,
                        "skillId" to mDatas[position].skillId,
                        "imCode" to mDatas[position].userCode
                    )
                }
                R.id.videoViewTouch -> {
                    jumpActivity(position, -1)
                }
            }
        }

        // onRefresh turns this off again until the first request finishes.
        adapter.loadMoreModule.isEnableLoadMore = true

        mViewModel.mResult.observe(viewLifecycleOwner, object : Observer<ArrayList<DynamicBean>> {
            // Example: page 1 returning 7 posts clears the list, adds 7 and ends load-more because
            // 7 is below 10; page 2 returning 10 appends and completes; page 3 returning nothing
            // ends load-more and steps page back to 2.
            override fun onChanged(t: ArrayList<DynamicBean>?) {
                if (page == 1) mDatas.clear()
                if (t.isNullOrEmpty()) {
                    adapter.checkLoadMoreModule {
                        it.loadMoreEnd()
                    }
                    if (page > 1) {
                        page--
                    }
                } else {
                    mDatas.addAll(t)
                    // Since the list was cleared first, its size on page 1 equals the page's size.
                    if (page == 1 && mDatas.size < 10) {  //首页数据小于10时不请求下一页数据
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

                // Runs after the redraw, so the empty view shows this text when a refresh returns
                // nothing.
                if (mDatas.isEmpty()) {
                    mEmptyView?.text = "还没有相关的数据"
                }
            }
        })

        mViewModel.action.observe(viewLifecycleOwner, object : Observer<HttpAction> {
            // Code 4 re-enables load-more and code 5 shows the message as an error toast; any
            // other code is ignored.
            override fun onChanged(t: HttpAction) {
                when (t.action) {
                    4 -> {
                        onRequestFinish()
                    }
                    5 -> {
                        errorToast(t.message)
                    }
                }
            }
        })

        // Deferred until the recycler view has been laid out, then marks setup done and loads page
        // 1.
        mRecyclerView.post {
            isLoadData = true
            onRefresh()
        }
    }

    private fun doRequest() {
        mViewModel.loadData(type, page)
    }

    private fun likeDynamic(position: Int, dynamicBean: DynamicBean) {
        // The post id is sent for both id arguments. On success the like state is flipped locally:
        // with give YES and giveNum 5 it becomes NO and 4; a null count counts as 0.
        Api.blogPraise(dynamicBean.id ?: "", dynamicBean.id ?: "", DynamicPraiseType.BLOG)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this, null) {
                override fun showToast(): Boolean = true

                override fun onSuccess(t: JsonElement?, msg: String?) {
                    if (dynamicBean.give == StateBoolean.YES) {
                        dynamicBean.give = StateBoolean.NO
                        dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) - 1
                    } else {
                        dynamicBean.give = StateBoolean.YES
                        dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) + 1
                    }
                    adapter.setTvLikeStatue(position)
                }
            })
    }

    private var toDetail = false

    // Disabling load-more stops a scroll from requesting page 2 while page 1 is still loading.
    fun onRefresh() {
        page = 1
        adapter.loadMoreModule.isEnableLoadMore = false
        doRequest()
    }

    override fun onLoadMore() {
        // The result observer undoes this increment if the page comes back empty.
        page++
        doRequest()
    }

    // Reached through action code 4 once a request has finished.
    override fun onRequestFinish() {
        super.onRequestFinish()
        adapter.loadMoreModule.isEnableLoadMore = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun liveBusSetting() {
        // Each of the three keys triggers a refresh only when the posted string equals this
        // fragment's type; the observers are tied to the fragment's lifecycle.
        LiveEventBus.get(
            "video_item_like", String::class.java
        ).observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t != null && type == t) {
                    onRefresh()
                }
            }
        })
        LiveEventBus.get(
            "Image_item_like", String::class.java
        ).observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t != null && type == t) {
                    onRefresh()
                }
            }
        })
        LiveEventBus.get(
            "text_item_like", String::class.java
        ).observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t != null && type == t) {
                    onRefresh()
                }
            }
        })
    }

    // Videos open for a result with request code 4 and the whole bean, after their row is paused;
    // image and text posts get only the id. clickType is forwarded to each screen unchanged.
    fun jumpActivity(position: Int, clickType: Int) {
        val dynamicBean = mDatas[position]
        if (dynamicBean.type == DynamicType.VIDEO) {
            toDetail = true
            pauseVideo(position)
            startActivityForResult(
                Intent(context, DynamicVideoDetailActivity::class.java).apply {
                    putExtras(
                        bundleOf(
                            "data" to dynamicBean,
                            "type" to type,
                            "clickType" to clickType
                        )
                    )
                }, 4
            )
        } else if (dynamicBean.isImage) {
            startActivity<DynamicImageDetailActivity>(
                "id" to dynamicBean.id, "type" to type, "clickType" to clickType
            )
        } else {
            startActivity<DynamicTextDetailActivity>(
                "id" to dynamicBean.id, "type" to type, "clickType" to clickType
            )
        }
    }

    private fun attentionUser(position: Int) {
        // A loading dialog is shown before the follow request is sent.
        showDialog()
        val bean = mDatas[position]
        Api.followUser(bean.userId ?: "")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean = true

                override fun onSuccess(t: JsonObject?, msg: String?) {
                    bean.focus = StateBoolean.YES
                    // The bean is found again by identity, because a refresh or delete during the
                    // request may have moved or removed it; if it is gone, no row is redrawn.
                    val index = mDatas.indexOfFirst { it === bean }
                    if (index != -1) {
                        adapter.setTvAttentionStatue(index)
                    }
                    activity?.let {
                        // The application context lets the toast show without holding on to the
                        // activity.
                        Toast.makeText(it.applicationContext, "关注成功", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    companion object {
        /**
         * Stores the category in arguments, where the lazy type property reads it.
         */
        fun instance(type: String): Fragment {
            return HomeDynamicFragment().apply {
                arguments = bundleOf("type" to type)
            }
        }
    }
}
