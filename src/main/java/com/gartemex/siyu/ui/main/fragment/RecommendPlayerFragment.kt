/*
 * Shows a paged list of posts of one type in a refreshable RecyclerView, fetched through
 * HomeDynamicViewModel and drawn by NearbyDynamicAdapter over the shared mDatas list. All wiring
 * and the first request happen in onFirstVisibleToUser. Refresh and load-more set page and call
 * doRequest; the mResult observer then replaces or appends rows and settles load-more, while the
 * action observer stops the spinner. Taps open a detail screen chosen by post kind, like taps
 * toggle the local like state once the server accepts, and broadcasts or event-bus messages remove
 * rows or reload.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Intent
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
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
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.obBroadcast
import com.google.gson.JsonElement
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_nearby_play.*

class RecommendPlayerFragment : BaseFragment(), OnLoadMoreListener {
  // Backing list shared by reference with the adapter, so every change here must be followed by an
  // adapter notify call.
  private val mDatas = arrayListOf<DynamicBean>()

  internal val adapter: NearbyDynamicAdapter by lazy {
    NearbyDynamicAdapter(mDatas)
  }
  private val mViewModel by lazy {
    ViewModelProvider(this)[HomeDynamicViewModel::class.java]
  }
  // Post category passed through instance(), sent with every load request and forwarded to detail
  // screens; a missing argument becomes an empty string.
  private val type: String by lazy {
    arguments?.getString("type", "") ?: ""
  }
  private var mEmptyView: TextView? = null
  // Set when a video detail screen is opened and cleared again in onResume.
  private var toDetail = false

  companion object {
    /**
     * Factory that stores the type in the arguments bundle, which survives fragment re-creation
     * where a constructor parameter would not.
     */
    fun instance(type: String): Fragment = RecommendPlayerFragment().apply {
      arguments = bundleOf(
          "type" to type
      )
    }
  }

  override fun onFirstVisibleToUser() {
    liveBusSetting()
    // Removes a deleted post by id; the index is looked up at removal time so the position matches
    // what the adapter currently shows.
    obBroadcast("com.gartemex.siyu.action.delete_dynamic") { _, intent ->
      if (intent?.action == "com.gartemex.siyu.action.delete_dynamic") {
        val id = intent.getStringExtra("id")
        val index = mDatas.indexOfFirst { it.id == id }
        if (index != -1) {
          mDatas.removeAt(index)
          adapter.notifyItemRemoved(index)
        }
      }
    }
    mSwipeRefreshLayout.setOnRefreshListener {
      onRefresh()
    }
    adapter.loadMoreModule.setOnLoadMoreListener(this)
    mRecyclerView.setHasFixedSize(true)
    // The non-null assertion relies on this running while the fragment is attached.
    mRecyclerView.layoutManager = LinearLayoutManager(context!!)
    mRecyclerView.adapter = adapter
    val emptyView = layoutInflater.inflate(R.layout.view_empty_layout, mRecyclerView, false)
    mEmptyView = emptyView.findViewById(cn.kt.baselib.R.id.tvContent)
    mEmptyView?.text = "还没有相关数据"
    adapter.setEmptyView(emptyView)

    // clickType -1 marks a plain row tap; child views pass 1 for the text and 2 for the video
    // cover.
    adapter.setOnItemClickListener { _, _, position ->
      jumpActivity(position, -1)
    }
    adapter.setOnItemChildClickListener { _, v, position ->
      val bean = mDatas[position]
      when (v.id) {
        R.id.mPortraitImage -> {
          val intent = Intent(context, UserInfoActivity::class.java)
          fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to bean.userId))
          startActivity(intent)
        }
        R.id.mLikeContainer -> {
          likeDynamic(position, bean)
        }
        R.id.mContentText -> {
          jumpActivity(position, 1)
        }
        R.id.mVideoCover -> {
          jumpActivity(position, 2)
        }
      }
    }
    adapter.loadMoreModule.isEnableLoadMore = true
    // Page 1 results replace the list and later pages append. An empty page ends load-more and
    // steps page back, e.g. page 3 returning nothing leaves page at 2, so the next scroll asks for
    // 3 again. A first page with fewer than 10 items ends load-more with the end view hidden.
    mViewModel.mResult.observe(viewLifecycleOwner) {
      if (page == 1) {
        mDatas.clear()
      }
      if (it.isNullOrEmpty()) {
        adapter.checkLoadMoreModule { module ->
          module.loadMoreEnd()
        }
        if (page > 1) {
          page--
        }
      } else {
        mDatas.addAll(it)
        if (page == 1 && mDatas.size < 10) {
          adapter.checkLoadMoreModule { module ->
            module.loadMoreEnd(true)
          }
        } else {
          adapter.checkLoadMoreModule { module ->
            module.loadMoreComplete()
          }
        }
      }
      adapter.notifyDataSetChanged()
      if (mDatas.isEmpty()) {
        mEmptyView?.text = "还没有相关的数据"
      }
    }
    // Action code 4 ends the refresh or load state; code 5 shows the error message.
    mViewModel.action.observe(viewLifecycleOwner) {
      when (it.action) {
        4 -> {
          onRequestFinish()
        }
        5 -> {
          errorToast(it.message)
        }
      }
    }
    // Posted so the layout exists before the spinner is shown and the first page is requested.
    mSwipeRefreshLayout.post {
      mSwipeRefreshLayout.isRefreshing = true
      doRequest()
    }
  }

  private fun doRequest() {
    mViewModel.loadData(type, page)
  }

  override fun contentViewId(): Int = R.layout.fragment_nearby_play

  override fun onStart() {
    super.onStart()
  }

  // Pauses every row marked active so video does not keep playing while the fragment is not in
  // front.
  override fun onPause() {
    super.onPause()
    // 暂停当前播放listItem
    mDatas.forEachIndexed { index, dynamicBean ->
      if (dynamicBean.isActive) {
        pauseVideo(index)
      }
    }
  }
  
  private fun pauseVideo(position: Int) {
    // findViewHolderForLayoutPosition returns null for rows that are off screen, so only visible
    // video rows are deactivated; other holders fail the safe cast and are skipped.
    activity?.runOnUiThread {
      val viewHold =
          mRecyclerView.findViewHolderForLayoutPosition(position) as? DynamicVideoProvider.AutoPlayViewHolder
      viewHold?.deactivate()
    }
  }

  override fun onResume() {
    super.onResume()
    toDetail = false
  }

  // The bean changes only after the server call succeeds: give flips and giveNum moves by one,
  // with a null count treated as 0, e.g. null with give NO becomes YES with 1.
  private fun likeDynamic(position: Int, dynamicBean: DynamicBean) {
    Api.blogPraise(dynamicBean.id ?: "", dynamicBean.id ?: "", DynamicPraiseType.BLOG)
        .defaultScheduler()
        .subscribe(object : RespSubscriber<JsonElement>(this, null) {
          override fun onSuccess(data: JsonElement?, msg: String?) {
            // 切换点赞状态并更新点赞数
            if (dynamicBean.give == StateBoolean.YES) {
              dynamicBean.give = StateBoolean.NO
              dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) - 1
            } else {
              dynamicBean.give = StateBoolean.YES
              dynamicBean.giveNum = (dynamicBean.giveNum ?: 0) + 1
            }
            adapter.setTvLikeStatue(position)
          }

          override fun showToast(): Boolean = true
        })
  }

  // One-based page index shared by refresh, load-more and the result observer.
  private var page = 1
  private fun onRefresh() {
    page = 1
    // Load-more is off during a refresh so scrolling cannot send a second page request at the same
    // time; onRequestFinish turns it back on.
    adapter.loadMoreModule.isEnableLoadMore = false
    doRequest()
  }

  override fun onLoadMore() {
    // Pull-to-refresh is off while the next page loads, so page cannot be reset mid-request.
    mSwipeRefreshLayout.isEnabled = false
    page++
    doRequest()
  }

  override fun onRequestFinish() {
    super.onRequestFinish()
    mSwipeRefreshLayout.isRefreshing = false
    adapter.loadMoreModule.isEnableLoadMore = true
    mSwipeRefreshLayout.isEnabled = true
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  // A like event whose payload equals this fragment's type reloads from page 1; events for other
  // types are ignored. The observers are tied to this fragment's lifecycle.
  fun liveBusSetting() {
    LiveEventBus.get("video_item_like", String::class.java).observe(this) { action ->
      if (action != null && type == action) {
        onRefresh()
      }
    }

    LiveEventBus.get("Image_item_like", String::class.java).observe(this) { action ->
      if (action != null && type == action) {
        onRefresh()
      }
    }

    LiveEventBus.get("text_item_like", String::class.java).observe(this) { action ->
      if (action != null && type == action) {
        onRefresh()
      }
    }
  }

  /**
   * 跳转页面
   */
  fun jumpActivity(position: Int, clickType: Int) {
    // A video post pauses its row first and opens with request code 4; an image post passes only
    // its id; every other post opens the text detail screen.
    val bean = mDatas[position]
    when {
      bean.type == DynamicType.VIDEO -> {
        toDetail = true
        pauseVideo(position)
        val intent = Intent(context, DynamicVideoDetailActivity::class.java)
        fillIntentArguments(
            intent,
            arrayOf<Pair<String, Any?>>("data" to bean, "type" to type, "clickType" to clickType)
        )
        startActivityForResult(intent, 4)
      }
      bean.isImage -> {
        val intent = Intent(context, DynamicImageDetailActivity::class.java)
        fillIntentArguments(
            intent,
            arrayOf<Pair<String, Any?>>("id" to bean.id, "type" to type, "clickType" to clickType)
        )
        startActivity(intent)
      }
      else -> {
        val intent = Intent(context, DynamicTextDetailActivity::class.java)
        fillIntentArguments(
            intent,
            arrayOf<Pair<String, Any?>>("id" to bean.id, "type" to type, "clickType" to clickType)
        )
        startActivity(intent)
      }
    }
  }
}
