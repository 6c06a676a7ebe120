/*
 * Shows a paged, two-column staggered list of DynamicBean items for the type string passed in the
 * arguments, loaded through HomeDynamicViewModel. onFirstVisibleToUser wires every listener and
 * observer first and then posts the first page-1 request. Results arrive in the mResult observer,
 * which replaces or appends to the shared mDatas list behind the adapter, while the action
 * observer ends the refresh state. Like clicks, delete broadcasts and LiveEventBus events with a
 * matching type change the same list or start a fresh page-1 load.
 */
package com.gartemex.siyu.ui.main.fragment

import android.annotation.SuppressLint
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.StaggeredGridLayoutManager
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
import com.gartemex.siyu.ui.main.adapter.RecommendAdapter
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.viewmodel.HomeDynamicViewModel
import com.gartemex.siyu.util.checkLoadMoreModule
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.startActivity
import com.google.gson.JsonElement
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_recommend.*

class RecommendFragment : BaseFragment(), OnLoadMoreListener {
    companion object {
        /**
         * Stores the type under the "type" key, which the lazy type property reads back later.
         */
        fun instance(type: String): Fragment {
            var fragment = RecommendFragment()
            fragment.arguments = bundleOf("type" to type)
            return fragment
        }
    }

    // Backs the adapter directly, so every change here must be followed by an adapter notify call,
    // as the observer and delete handler do.
    internal val mDatas = ArrayList<DynamicBean>()
    internal val adapter by lazy {
        RecommendAdapter(mDatas).setDzClickLinstener { position, dynamicBean ->
            //点赞
            likeDynamic(position,dynamicBean)

        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(this).get(HomeDynamicViewModel::class.java)
    }

    internal fun likeDynamic(position: Int,dynamicBean: DynamicBean) {
        // Both id arguments come from the clicked bean's id. The local state is changed only in
        // onSuccess, after the server accepts the praise.
        defaultScheduler(Api.blogPraise(dynamicBean.id ?: "", dynamicBean.id ?: "", DynamicPraiseType.BLOG)).subscribe(object : RespSubscriber<JsonElement>(this) {
            override fun showToast(): Boolean{
                return  true
            }

            override fun onSuccess(result: JsonElement?, message: String?) {
                result as JsonElement
                // Toggles the local like state. For example, give YES with giveNum 5 becomes NO
                // with 4, and give NO with a null count becomes YES with 1.
                val isLike = dynamicBean.give
                //更新数据
                if (isLike == StateBoolean.YES) {
                    dynamicBean.give = StateBoolean.NO
                    dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) - 1
                }else{
                    dynamicBean.give = StateBoolean.YES
                    dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) + 1
                }

                // Redraws only the row at the position captured when the like button was clicked.
                adapter.setTvLikeStatue(position)
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }

        })
    }

    private val type by lazy {
        arguments?.getString("type") ?: ""
    }
    private var mEmptyView: android.widget.TextView? = null
    // Page numbers start at 1. onLoadMore raises the page before requesting, and onRefresh resets
    // it to 1.
    private var page = 1
    override fun contentViewId(): Int {
        return R.layout.fragment_recommend
    }

    @SuppressLint("SetTextI18n")
    override fun onFirstVisibleToUser() {
        // A delete broadcast removes the first item whose id matches. When no item matches,
        // indexOfFirst returns -1 and nothing changes.
        obBroadcast(*arrayOf("com.gartemex.siyu.action.delete_dynamic")) { _, intent ->
            if (intent?.action == "com.gartemex.siyu.action.delete_dynamic") {
                val id = intent.getStringExtra("id")
                val position = mDatas.indexOfFirst {
                    it.id == id
                }
                if (position != -1) {
                    mDatas.removeAt(position)
                    adapter.notifyItemRemoved(position)
                }
            }
        }
        liveBusSetting()

        mSwipeRefreshLayout.setOnRefreshListener {
            onRefresh()
        }

        adapter.loadMoreModule.setOnLoadMoreListener(this)

        mRecyclerView.setHasFixedSize(true)
        // Lays the items out in two vertical columns.
        mRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRecyclerView.adapter = adapter

        val emptyView = layoutInflater.inflate(R.layout.view_empty_layout, mRecyclerView, false)
        mEmptyView = emptyView.findViewById(R.id.tvContent)
        mEmptyView?.text = "还没有相关数据"
        adapter.setEmptyView(emptyView)
        adapter.loadMoreModule.isEnableLoadMore = true
        mViewModel.mResult.observe(viewLifecycleOwner, Observer {
            // A page-1 result replaces the list, and later pages append to it.
            if (page == 1) {
                mDatas.clear()
            }
            if (it.isNullOrEmpty()) {
                adapter.checkLoadMoreModule { loadMoreModule ->
                    loadMoreModule.loadMoreEnd()
                }
                // An empty later page ends load-more and steps the counter back. For example, an
                // empty page 3 leaves page at 2, so the next load-more asks for page 3 again.
                if (page > 1) {
                    page--
                }
            } else {
                mDatas.addAll(it!!)

                // A first page holding fewer than 10 items is treated as the whole list, so
                // load-more is ended at once. Otherwise this page is marked complete.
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
            if (mDatas.isEmpty()) mEmptyView?.text = "还没有相关的数据"
        })
        adapter.setOnItemClickListener { _, _, position ->
            val dynamicBean = mDatas[position]
            // Video items take the whole bean as an extra. Image and text items pass only the id
            // and are told apart by isImage.
            if (dynamicBean.type == DynamicType.VIDEO){
                val intent = Intent(activity!!, DynamicVideoDetailActivity::class.java)
                intent.putExtra("data", dynamicBean)
                intent.putExtra("type", type)
                startActivity(intent)
                return@setOnItemClickListener
            }
            if (dynamicBean.isImage) {
                startActivity<DynamicImageDetailActivity>("id" to dynamicBean.id, "type" to type)
            } else {
                startActivity<DynamicTextDetailActivity>("id" to dynamicBean.id, "type" to type)
            }
        }
        // 4: request finished, 5: request failed
        mViewModel.action.observe(viewLifecycleOwner, Observer { httpAction ->
            when (httpAction.action) {
                5 -> {
                    errorToast(httpAction.message)
                }
                4 -> {
                    onRequestFinish()
                }

            }
        })
        // Posted to the layout's queue so the refresh spinner is shown before the first page-1
        // request goes out.
        mSwipeRefreshLayout.post {
            mSwipeRefreshLayout.isRefreshing = true
            doRequest()
        }
    }
    private fun onRefresh() {
        page = 1
        // Load-more stays off while a refresh runs, so onLoadMore cannot raise page until
        // onRequestFinish turns it back on.
        adapter.loadMoreModule.isEnableLoadMore = false
        doRequest()
    }

    private fun doRequest() {
        mViewModel.loadData(type, page)

    }

    // Runs on action code 4 and resets the refresh and load-more state for the next request.
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false //更新完成
        adapter.loadMoreModule.isEnableLoadMore = true
        mSwipeRefreshLayout.isEnabled = true
    }

    override fun onLoadMore() {
        // The page is raised before the request, and the empty-result branch of the observer
        // undoes the step.
        page++
        doRequest()
    }

    // Each of the three like keys triggers a page-1 reload only when its payload equals this
    // fragment's type. The observers are bound to the fragment as lifecycle owner.
    fun liveBusSetting() {
        LiveEventBus.get("video_item_like", String::class.java).observe(this) {
            if (it != null && type == it) {
                onRefresh()
            }
        }
        LiveEventBus.get("Image_item_like", String::class.java).observe(this) {
            if (it != null && type == it) {
                onRefresh()
            }
        }
        LiveEventBus.get("text_item_like", String::class.java).observe(this) {
            if (it != null && type == it) {
                onRefresh()
            }
        }
    }
}
