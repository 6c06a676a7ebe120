/*
 * Shows one post's detail screen: the post sits in a header view above a paged list of comments,
 * and a bottom bar offers like, comment and reward. onCreate wires the views and listeners, then
 * getData fetches the post detail for refreshUI to render and, in parallel, restarts the comment
 * list at page 1. The shared `page` field tracks the comment page; each getCommentList request
 * captures its own page number so that stale responses are dropped and failed ones are rolled
 * back. Broadcasts, successful comment likes and the comment dialog all reload comments from page
 * 1. onRequestFinish clears the loading overlay and re-enables swipe refresh and load-more.
 */
package com.gartemex.siyu.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.net.response
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.interval
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicCommentType
import com.gartemex.siyu.net.DynamicPraiseType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.adapter.DynamicCommentAdapter
import com.gartemex.siyu.ui.main.adapter.RewardHeadAdapter
import com.gartemex.siyu.ui.main.bean.CommentBean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.ui.main.dialog.DynamicGiftDialog
import com.gartemex.siyu.ui.main.dialog.DynamicShareDialog
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.showDynamicCommentDialog
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.AgeGenderVipView
import com.gartemex.siyu.view.AvatarViewF
import com.gartemex.siyu.view.ratingbar.ZMRatingBar
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.flexbox.FlexboxLayoutManager

class DynamicTextDetailActivity : BaseActivity() {
  /**
   * Post id from the intent, empty when absent; sent as the blog id in every request and matched
   * against delete broadcasts.
   */
  private val id: String by lazy { intent.getStringExtra("id") ?: "" }
  /**
   * Inflated with the RecyclerView as parent for layout params but not attached; the comment
   * adapter adds it as a header in onCreate.
   */
  private val headerView: View by lazy {
    layoutInflater.inflate(
        R.layout.header_dynamic_image_detail,
        findViewById(R.id.mRecyclerView),
        false
    ).apply {
      // The skill card does nothing until a detail has loaded, and then opens the skill intro with
      // the author's id, skill id and code.
      findViewById<RelativeLayout>(R.id.rlSkill).setOnClickListener { mDynamicDetail?.let { detailDate ->
        startActivity<GodSkillIntroActivity>(
            "uid" to detailDate.detailVo?.userId,
            "skillId" to detailDate.detailVo?.skillId,
            "imCode" to detailDate.detailVo?.userCode
        )
      } }
      // Converts 6dp to pixels, truncated to a whole pixel; at density 2.75 that is 16.5, stored
      // as 16f.
      ViewCompat.setElevation(
          findViewById<RelativeLayout>(R.id.rlSkill),
          (6 * resources.displayMetrics.density).toInt().toFloat()
      )
    }
  }
  private val emptyView: View by lazy {
    layoutInflater.inflate(
        R.layout.view_empty_layout,
        findViewById(R.id.mRecyclerView),
        false
    )
  }
  val typeMode by lazy { intent.getStringExtra("type") }
  val clickType by lazy { intent.getIntExtra("clickType", -1) }

  private val mImages = arrayListOf<ImageBean>()

  // 动态详情
  var mDynamicDetail: DynamicDetailBean? = null
  /**
   * Backing list handed to the comment adapter, so it is only mutated in place and followed by a
   * notify call.
   */
  val mComments: ArrayList<CommentBean> = arrayListOf()
  private val adapter: DynamicCommentAdapter by lazy { DynamicCommentAdapter(mComments) }

  /**
   * Holds at most 10 reward avatars, refilled by refreshRewardUI on each detail refresh.
   */
  private val mRewardUsers = arrayListOf<UserBean>()
  private val rewardAdapter: RewardHeadAdapter by lazy {
    RewardHeadAdapter(mRewardUsers)
  }

  // 当前加载到列表中的第几页
  var page = 1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_dynamic_text_detail)
    // The bottom action bar gets 5dp of elevation; the loading overlay gets 6dp so it sits above
    // it.
    ViewCompat.setElevation(
        findViewById<LinearLayout>(R.id.rlBottom),
        (5 * resources.displayMetrics.density).toInt().toFloat()
    )
    ViewCompat.setElevation(
        findViewById<FrameLayout>(R.id.flLoading),
        (6 * resources.displayMetrics.density).toInt().toFloat()
    )
    immersionBar.titleBar(findViewById<RelativeLayout>(R.id.rlTitle))
        .transparentStatusBar()
        .statusBarDarkFont(true)
        .init()
    // A delete broadcast closes the screen only if it names this post; a comment-refresh broadcast
    // reloads comments from page 1.
    obBroadcast(
        *arrayOf("com.gartemex.siyu.action.delete_dynamic", "com.gartemex.siyu.action.refresh.comment")
    ) { _, intent ->
      when (intent?.action) {
        "com.gartemex.siyu.action.delete_dynamic" -> {
          if (intent?.getStringExtra("id") == id) finish()
        }
        "com.gartemex.siyu.action.refresh.comment" -> {
          page = 1
          getCommentList()
        }
      }
    }
    findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
    // Load-more stays off during a pull-to-refresh until onRequestFinish turns it back on.
    findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
      adapter.loadMoreModule.isEnableLoadMore = false
      getData()
      page = 1
      getCommentList()
    }
    findViewById<RecyclerView>(R.id.mRecyclerView).apply {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(this@DynamicTextDetailActivity)
      this@DynamicTextDetailActivity.adapter.addHeaderView(headerView)
      // The post (header) stays shown above the empty view while it has no comments.
      this@DynamicTextDetailActivity.adapter.headerWithEmptyEnable = true
      adapter = this@DynamicTextDetailActivity.adapter
    }
    // Load-more starts disabled and is first enabled by onRequestFinish after the initial
    // requests.
    adapter.loadMoreModule.apply {
      isEnableLoadMore = false
      isEnableLoadMoreIfNotFullPage = false
      enableLoadMoreEndClick = false
      setOnLoadMoreListener {
        // Swipe refresh is disabled while a next page loads, so the two reloads do not overlap.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        // The page is raised before the request; getCommentList undoes this if that page fails.
        page++
        getCommentList()
      }
    }
    headerView.findViewById<RecyclerView>(R.id.rv_reward_detail).apply {
      setHasFixedSize(true)
      isNestedScrollingEnabled = false
      layoutManager = FlexboxLayoutManager(this@DynamicTextDetailActivity)
      adapter = this@DynamicTextDetailActivity.rewardAdapter
    }
    emptyView.findViewById<TextView>(R.id.tvContent).text = ""

    // Tapping a comment opens the comment dialog as a reply to that comment.
    adapter.setOnItemClickListener { _, _, position ->
      val bean = mComments[position]
      goComment(bean)
    }
    // Liking a comment sends the COMMENT praise type; the action opens the comment's own list with
    // request code 6.
    adapter.mActionLister = (object : DynamicCommentAdapter.ActionListener {
      override fun onPraise(position: Int, commentBean: CommentBean) {
        likeDynamic(position, commentBean, DynamicPraiseType.COMMENT)
      }

      override fun onAction(commentBean: CommentBean) {
        startActivityForResult<DynamicCommentListActivity>(6, "data" to commentBean)
      }
    })
    findViewById<TextView>(R.id.tvLike).setOnClickListener {
      likeDynamic()
    }
    findViewById<TextView>(R.id.tvComment).setOnClickListener {
      goComment()
    }
    findViewById<TextView>(R.id.tvReward).setOnClickListener {
      showRewardDialog()
    }
    findViewById<TextView>(R.id.tv_more).setOnClickListener {
      // Sharing needs a loaded detail that has a detailVo.
      mDynamicDetail?.run {
        if (detailVo != null) {
          showShareDialog()
        }
      }
    }

    // Chooses unfollow or follow based on the author's current focus state in the loaded detail.
    headerView.findViewById<TextView>(R.id.tv_attention).setOnClickListener {
      mDynamicDetail?.detailVo?.run {
        if (focus == StateBoolean.YES) {
          this@DynamicTextDetailActivity.cancelAttentionUser(this)
        } else {
          this@DynamicTextDetailActivity.attentionUser(this)
        }
      }
    }
    // 评论
    headerView.findViewById<TextView>(R.id.tvGoComment).setOnClickListener { this.goComment() }


    // 点赞
    headerView.findViewById<TextView>(R.id.tv_more_praise).setOnClickListener {
      mDynamicDetail?.detailVo?.run {
        startActivity<DynamicPraiseAllActivity>(
            "data" to this
        )
      }

    }


    // 打赏
    headerView.findViewById<TextView>(R.id.tv_more_reward).setOnClickListener {
      mDynamicDetail?.detailVo?.run {
        startActivity<DynamicRewardAllActivity>(
            "data" to this
        )
      }

    }
    // The loading overlay stays visible until onRequestFinish hides it.
    findViewById<FrameLayout>(R.id.flLoading).visible()
    this.getData()
  }

  /**
   * The detail request and the comment reload run independently; a null detail leaves the header
   * unchanged while comments still load.
   */
  fun getData() {
    Api.get().post("blog/blogInfo/detail", mapOf("userId" to loginUser(), "id" to id).toRequestBody())
        .defaultScheduler()
        .response<DynamicDetailBean>(this, true) { data ->
          data?.let {
            mDynamicDetail = it
            refreshUI(it)
          }
        }
    page = 1
    this.getCommentList()
  }

  /** 查看评论列表  */
  private fun getCommentList() {
    // Captures the page this request is for, so the callbacks can compare it with `page` once the
    // response arrives.
    val pageNo = page
    Api.get().post(
        "blog/blogInfo/userCommentAll",
        mapOf(
            "userId" to loginUser(),
            "blogId" to id,
            "pageNo" to pageNo,
            "pageSize" to 10
        ).toRequestBody()
    )
        .defaultScheduler()
        .subscribe(object : RespSubscriber<ArrayList<CommentBean>>(this@DynamicTextDetailActivity) {
          override fun onError(code: Int, msg: String?) {
            super.onError(code, msg)
            // Network and server errors alike: a failed later page undoes its increment.
            if (pageNo > 1 && pageNo == page) {
              page--
              adapter.loadMoreModule.loadMoreFail()
            }
          }

          override fun onSuccess(data: ArrayList<CommentBean>?, msg: String?) {
          // A response for a page that is no longer current is dropped.
          if (pageNo != page) return
          // Page 1 replaces the list, while later pages append to it.
          if (pageNo == 1) {
            mComments.clear()
          }
          data?.let { mComments.addAll(it) }
          // The empty view is set only when no comments are loaded at all; the header remains
          // above it.
          if (mComments.isEmpty()) {
            adapter.setEmptyView(emptyView)
          }
          adapter.notifyDataSetChanged()
          // An empty or null page ends load-more; any other page lets loading continue.
          if (data.isNullOrEmpty()) {
            adapter.loadMoreModule.loadMoreEnd()
          } else {
            adapter.loadMoreModule.loadMoreComplete()
          }
          }
        })
  }

  /** 更新界面  */
  @SuppressLint("SetTextI18n")
  fun refreshUI(dynamicDetail: DynamicDetailBean) {
    // Fills the header and bottom bar from the detail's post; the liker names further down come
    // from the detail itself.
    val dynamic = dynamicDetail.detailVo
    // 天赋
    dynamic?.run detailVo@{
      refreshAttentStateUI(this@detailVo)
      // The skill card is shown only when the post carries a skill id.
      if (skillId.isNullOrEmpty()) {
        headerView.findViewById<RelativeLayout>(R.id.rlSkill).gone()
      } else {
        headerView.findViewById<RelativeLayout>(R.id.rlSkill).visible()
        headerView.findViewById<SimpleDraweeView>(R.id.iv_game).setImageURI(gradeImgUrl)
        headerView.findViewById<TextView>(R.id.tv_game_name).text = skillName
        // Price text is the formatted amount, then "币/" and the charging type's value.
        headerView.findViewById<TextView>(R.id.tv_coast).text = "${money.format()}币/${chargingType?.value}"
        headerView.findViewById<TextView>(R.id.tv_game_level).text = gradeName
        // A missing score shows as zero stars.
        headerView.findViewById<ZMRatingBar>(R.id.rbScore).setRating(totalScore ?: 0f)
        headerView.findViewById<TextView>(R.id.tv_game_order_count).text = "${skillOrderNum}次"
      }

      // head
      headerView.findViewById<AvatarViewF>(R.id.avatar).setImageURI("", userAvatar)

      // content
      if (content.isNullOrEmpty()) {
        headerView.findViewById<TextView>(R.id.tv_content).gone()
      } else {
        headerView.findViewById<TextView>(R.id.tv_content).text = content
        headerView.findViewById<TextView>(R.id.tv_content).visible()
      }
      // 名字
      headerView.findViewById<TextView>(R.id.tv_name).text = userNickName
      headerView.findViewById<AgeGenderVipView>(R.id.tv_gender_age).update(
          birthday,
          sex,
          vipIconUrl,
          titleIconUrl
      )
      // count
      headerView.findViewById<TextView>(R.id.tv_praise_count).text = "$giveNum"
      headerView.findViewById<TextView>(R.id.tv_reward_count).text = "$rewardNum"
      headerView.findViewById<TextView>(R.id.tv_comment_count).text = "$discussNum"
      if (address.isNullOrEmpty()) {
        headerView.findViewById<TextView>(R.id.tv_address).gone()
        headerView.findViewById<View>(R.id.line1).gone()
      } else {
        headerView.findViewById<View>(R.id.line1).visible()
        headerView.findViewById<TextView>(R.id.tv_address).visible()
        headerView.findViewById<TextView>(R.id.tv_address).text = address
      }

      headerView.findViewById<TextView>(R.id.tv_time).text = createTime?.interval()
      // Elvis binds tighter than the comparison, so this reads (giveNum ?: 0) <= 0; a null like
      // count hides the likes row.
      if (giveNum ?: 0 <= 0) {
        headerView.findViewById<RelativeLayout>(R.id.rl_praise).gone()
      } else {
        headerView.findViewById<RelativeLayout>(R.id.rl_praise).visible()
      }
      // reward
      refreshRewardUI()

      // 图片列表
      files?.run {
        // Ratio is width over height as a float; for example, 1080 by 720 gives 1.5.
        mImages.addAll(this.map {
          ImageBean().apply {
            url = it.resourcesUrl
            ratio = it.width * 1F / it.height
          }
        })
      }
      // The like button's selected state mirrors whether the current user has liked the post.
      findViewById<TextView>(R.id.tvLike).isSelected = (give == StateBoolean.YES)
      findViewById<TextView>(R.id.tvLike).text = giveShow
      findViewById<TextView>(R.id.tvComment).text = commentShow
      findViewById<TextView>(R.id.tvReward).text = rewardShow

    }
    // Shows up to the first 10 likers' names joined by commas, with an empty string for any
    // missing nickname.
    dynamicDetail.giveVos?.take(10)?.run {
      headerView.findViewById<TextView>(R.id.tv_praise_detail).text =
          this.joinToString(",") { bean ->
            bean.nickName ?: ""
          }
    }
  }

  // 设置关注按钮状态
  fun refreshAttentStateUI(dynamic: DynamicBean) {
    // The follow button is hidden on the user's own post, but it is still styled below.
    if (dynamic.userId == loginUser()) {
      headerView.findViewById<TextView>(R.id.tv_attention).gone()
    } else {
      headerView.findViewById<TextView>(R.id.tv_attention).visible()
    }
    if (dynamic.focus == StateBoolean.YES) {
      headerView.findViewById<TextView>(R.id.tv_attention).text = "取消关注"
      headerView.findViewById<TextView>(R.id.tv_attention).setCompoundDrawables(null, null, null, null)
      headerView.findViewById<TextView>(R.id.tv_attention).setBackgroundResource(R.drawable.shape_99_30r_30p)
    } else {
      headerView.findViewById<TextView>(R.id.tv_attention).setBackgroundResource(R.drawable.shape_8d4_e71_24r)
      headerView.findViewById<TextView>(R.id.tv_attention).text = "关注"
      headerView.findViewById<TextView>(R.id.tv_attention).setCompoundDrawablesWithIntrinsicBounds(
          R.mipmap.attention_white,
          0,
          0,
          0
      )
    }
  }

  /**
   * Hides the reward row and avatar grid when the reward count is null or at most 0; the avatar
   * list is refilled separately from the detail's reward avatars.
   */
  private fun refreshRewardUI() {
    mDynamicDetail?.detailVo?.let {
      if (it.rewardNum ?: 0 <= 0) {
        headerView.findViewById<RelativeLayout>(R.id.rl_reward).gone()
        headerView.findViewById<RecyclerView>(R.id.rv_reward_detail).gone()
      } else {
        headerView.findViewById<RelativeLayout>(R.id.rl_reward).visible()
        headerView.findViewById<RecyclerView>(R.id.rv_reward_detail).visible()
      }
    }
    mDynamicDetail?.run {
      mRewardUsers.clear()
      giftRewardAvatarVos?.run {
        // Only the first 10 reward avatars are shown.
        mRewardUsers.addAll(this.take(10))
      }
      rewardAdapter.notifyDataSetChanged()
    }
  }

  /**
   * Opens the gift dialog only once a post is loaded; after a reward, the returned detail is
   * stored and then a full reload replaces it.
   */
  fun showRewardDialog() {
    mDynamicDetail?.detailVo?.let {
      DynamicGiftDialog().apply {
        onActionListener = (object : DynamicGiftDialog.ActionListener {
          override fun onReward(dynamicDetail: DynamicDetailBean) {
            mDynamicDetail = dynamicDetail
            getData()
          }
        })
        arguments = bundleOf("data" to it)
        show(supportFragmentManager, "reward")
      }
    }
  }

  private fun showShareDialog() {
    DynamicShareDialog().apply {
      arguments = bundleOf("data" to mDynamicDetail?.detailVo)
      show(supportFragmentManager, "share")
    }
  }

  /** 点赞  */
  private fun likeDynamic(
          position: Int = -1,
          commentBean: CommentBean? = null,
          type: DynamicPraiseType = DynamicPraiseType.BLOG
  ) {
    // For a comment like, the target id is the comment's id (empty if missing); otherwise it is
    // the post id.
    Api.blogPraise(id, if (commentBean != null) commentBean.id ?: "" else id, type)
        .defaultScheduler()
        .response<Any>(this, true) {
          // Liking the post reloads the detail, which also reloads comments; liking a comment
          // reloads only the comments from page 1.
          if (commentBean == null) {
            getData()
          } else {
            page = 1
            getCommentList()
          }
        }
  }

  /** 关注  */
  private fun attentionUser(dynamic: DynamicBean) {
    showDialog()
    Api.followUser(dynamic.userId ?: "")
        .defaultScheduler()
        .response<Any>(this, true) {
          // The focus flag changes only after the request succeeds, on the same object held in
          // mDynamicDetail, so later taps see the new state.
          dynamic.focus = StateBoolean.YES
          refreshAttentStateUI(dynamic)
        }
  }

  /** 取消关注  */
  private fun cancelAttentionUser(dynamic: DynamicBean) {
    showDialog()
    Api.cancelFollowUser(dynamic.userId ?: "")
        .defaultScheduler()
        .response<Any>(this, true) {
          // Same as following: the local flag flips only on success, and then the button is
          // restyled.
          dynamic.focus = StateBoolean.NO
          refreshAttentStateUI(dynamic)
        }

  }

  /**
   * Replying to a comment targets that comment's author and id with the COMMENT type and passes
   * their nickname; otherwise it targets the post author with the BLOG type and an empty reply id.
   */
  private fun goComment(commentBean: CommentBean? = null) {
    mDynamicDetail?.detailVo?.run {
      val mUserId: String
      val mType: DynamicCommentType
      val mReplyId: String
      if (commentBean != null) {
        mReplyId = commentBean.id ?: ""
        mUserId = commentBean.userId ?: ""
        mType = DynamicCommentType.COMMENT
      } else {
        mReplyId = ""
        mUserId = userId ?: ""
        mType = DynamicCommentType.BLOG
      }
      this@DynamicTextDetailActivity.showDynamicCommentDialog(
          this@DynamicTextDetailActivity.id,
          mUserId,
          mType,
          mReplyId,
          if (commentBean == null) "" else commentBean.userNickName ?: ""
      ) { code, _ ->
        if (code == 1) {
          // A callback code of 1 reloads comments from page 1; other codes change nothing.
          page = 1
          getCommentList()
        }
      }
    }
  }

  /**
   * Hides the loading overlay, stops the refresh spinner, and re-enables swipe refresh and
   * load-more, which were turned off while loading.
   */
  override fun onRequestFinish() {
    super.onRequestFinish()
    findViewById<FrameLayout>(R.id.flLoading).gone()
    findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = true
    findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    adapter.loadMoreModule.isEnableLoadMore = true
  }


  override fun onDestroy() {
    super.onDestroy()

  }
}
