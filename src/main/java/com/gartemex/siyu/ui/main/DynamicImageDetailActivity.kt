/*
 * Shows one image post as a swipeable image banner with a bottom-sheet list under it; the list
 * holds a header (author, skill card, praise and reward counts and names) followed by paged
 * comments. getData loads the post detail, and refreshUI then fills the header and rebuilds
 * mImages for the banner. getCommentList loads comments page by page, using the shared page
 * counter and the shared mComments list. The banner height follows the current image's aspect
 * ratio and is blended between images while swiping; the sheet's peek height is then set from the
 * banner height so the sheet starts just below the image. This needs mBottomViewTop, which is
 * recorded after the first layout pass. Likes, follows, comments and rewards call the API and then
 * either patch local state or reload the whole detail.
 */
package com.gartemex.siyu.ui.main

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import cc.shinichi.library.ImagePreview

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.interval
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicCommentType
import com.gartemex.siyu.net.DynamicPraiseType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.adapter.DynamicCommentAdapter
import com.gartemex.siyu.ui.main.adapter.ImageBannerAdapter
import com.gartemex.siyu.ui.main.adapter.RewardHeadAdapter
import com.gartemex.siyu.ui.main.bean.CommentBean
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.ui.main.dialog.DynamicGiftDialog
import com.gartemex.siyu.ui.main.dialog.DynamicShareDialog
import com.gartemex.siyu.util.getUserId
import com.gartemex.siyu.util.limitRatio
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.showDynamicCommentDialog
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.tintDrawable
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.AgeGenderVipView
import com.gartemex.siyu.view.AvatarViewF
import com.gartemex.siyu.view.ratingbar.ZMRatingBar
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Also acts as an AppBarLayout offset listener: onOffsetChanged allows pull-to-refresh only while
 * the vertical offset is zero or above.
 */
class DynamicImageDetailActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Post id taken from the "id" extra, or an empty string when the extra is absent; it is sent
     * with every request and compared against delete broadcasts.
     */
    private val id: String by lazy { intent.getStringExtra("id") ?: "" }

    /**
     * Latest detail from the server; it stays null until getData succeeds, and most click handlers
     * return early while it is null.
     */
    internal var mDynamicDetail: DynamicDetailBean? = null

    /**
     * Shared with ImageBannerAdapter and indexed by resetBannerHeight; refreshUI clears and
     * rebuilds it on every detail load.
     */
    internal val mImages = ArrayList<ImageBean>()

    /**
     * Shared with DynamicCommentAdapter; it is cleared when page 1 arrives and appended to for
     * later pages.
     */
    internal val mComments = ArrayList<CommentBean>()

    private val mBannerView by lazy {
        findViewById<ViewPager2>(R.id.mBannerView)
    }

    private val adapter: DynamicCommentAdapter by lazy {
        DynamicCommentAdapter(mComments)
    }


    /** 打赏用户 */
    private val mRewardUsers = ArrayList<UserBean>()

    /**
     * Shows at most 10 reward avatars, because refreshRewardUI copies only the first 10 into
     * mRewardUsers.
     */
    private val rewardAdapter: RewardHeadAdapter by lazy {
        RewardHeadAdapter(mRewardUsers)
    }

    /**
     * 1-based comment page; load-more raises it before requesting, and an empty or failed later
     * page lowers it again, so it tracks the last page actually loaded.
     */
    internal var page = 1

    /**
     * Inflated with the list as parent but not attached, so it gets list layout params; onCreate
     * adds it as the adapter header. Elevation is 6dp rounded down to whole pixels, e.g. density
     * 2.75 gives 16.5, stored as 16.
     */
    private val headerView: View by lazy {
        val headView = layoutInflater.inflate(
            R.layout.header_dynamic_image_detail,
            findViewById<RecyclerView>(R.id.mRecyclerView),
            false
        )
        headView.findViewById<RelativeLayout>(R.id.rlSkill).setOnClickListener {
            val item = mDynamicDetail ?: return@setOnClickListener
            startActivity<GodSkillIntroActivity>(
                "uid" to item.detailVo?.userId,
                "skillId" to item.detailVo?.skillId,
                "imCode" to item.detailVo?.userCode
            )
        }
        ViewCompat.setElevation(
            headView.findViewById<RelativeLayout>(R.id.rlSkill),
            (6 * resources.displayMetrics.density).toInt().toFloat()
        )
        headView
    }

    /**
     * The "type" extra, which may be null; likeDynamic broadcasts it on "Image_item_like" after
     * each successful like.
     */
    internal val typeMode by lazy {
        intent.getStringExtra("type")
    }

    /**
     * Defaults to -1; getData acts on 1 (open the comment dialog) or 2 (open the reward dialog)
     * only after the first successful load.
     */
    internal val clickType by lazy {
        intent.getIntExtra("clickType", -1)//1评论。 2赠送。
    }

    /**
     * BottomSheetBehavior.from throws unless the list's layout params carry a BottomSheetBehavior
     * inside a CoordinatorLayout.
     */
    private val bottomSheetBehavior: BottomSheetBehavior<RecyclerView> by lazy {
        BottomSheetBehavior.from(findViewById<RecyclerView>(R.id.mRecyclerView))
    }

    /**
     * Top of the bottom bar in pixels; it is 0 until the first global layout, and
     * resetBannerHeight does nothing while it is 0.
     */
    private var mBottomViewTop: Int = 0

    /**
     * currentPosition keeps the last settled page, so onPageScrolled can blend the height between
     * that page and the one being dragged in. Registered in onCreate and unregistered in
     * onDestroy.
     */
    private val pageChangeCallBack by lazy {
        object : ViewPager2.OnPageChangeCallback() {

            var currentPosition = 0

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Skips resizing once isDestroy reports true, so views are not touched after
                // teardown.
                if (isDestroy()) return
                resetBannerHeight(currentPosition, position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Set before the destroy check, so the settled index stays current even when the
                // rest is skipped.
                currentPosition = position
                if (isDestroy()) return

                // E.g. page index 0 of 5 images reads "1/5".
                findViewById<TextView>(R.id.tv_indicator).text = "${position + 1}/${mImages.size}"
            }

        }
    }

    /**
     * Makes the clickType action run once, on the first successful detail load, and not again on
     * refreshes or after a reward.
     */
    var isFirstShow = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_image_detail)
        ViewCompat.setElevation(
            findViewById<LinearLayout>(R.id.rlBottom),
            (5 * resources.displayMetrics.density).toInt().toFloat()
        )
        ViewCompat.setElevation(
            findViewById<FrameLayout>(R.id.flLoading),
            (6 * resources.displayMetrics.density).toInt().toFloat()
        )

        // A delete broadcast closes this screen only when its id matches this post; a
        // comment-refresh broadcast reloads comments from page 1.
        obBroadcast(
            "com.gartemex.siyu.action.delete_dynamic", "com.gartemex.siyu.action.refresh.comment"
        ) { _, intent ->
            if (intent?.action == "com.gartemex.siyu.action.delete_dynamic") {
                if (intent?.getStringExtra("id") == id) {
                    finish()
                }
            } else if (intent?.action == "com.gartemex.siyu.action.refresh.comment") {
                page = 1
                getCommentList()
            }

        }

        // Pads the title bar below a transparent status bar with dark icons.
        immersionBar.titleBar(findViewById<RelativeLayout>(R.id.rlTitle))
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .init()

        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        // The header is added before the adapter is set on the list.
        with(findViewById<RecyclerView>(R.id.mRecyclerView)) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DynamicImageDetailActivity)
            this@DynamicImageDetailActivity.adapter.addHeaderView(headerView)
            adapter = this@DynamicImageDetailActivity.adapter
        }


        // Reward avatars wrap in a flexbox; nested scrolling is off so that only the outer sheet
        // list scrolls.
        with(headerView.findViewById<RecyclerView>(R.id.rv_reward_detail)) {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = FlexboxLayoutManager(this@DynamicImageDetailActivity)
            adapter = rewardAdapter
        }


        // Load-more is turned off so a more-page request cannot run during the page-1 reset;
        // onRequestFinish turns it back on.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
            adapter.loadMoreModule.isEnableLoadMore = false
            getData()
            page = 1
            getCommentList()
        }

        // Pull-to-refresh is blocked while a later page loads; onRequestFinish enables it again.
        adapter.loadMoreModule.setOnLoadMoreListener {
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
            page++
            getCommentList()
        }

        // Tapping a comment opens the reply dialog aimed at that comment.
        adapter.setOnItemClickListener { adapter, view, position ->
            goComment(mComments[position])
        }

        val bannerAdapter = ImageBannerAdapter(mImages)
        mBannerView.adapter = bannerAdapter
        mBannerView.registerOnPageChangeCallback(pageChangeCallBack)

        // Opens a full-screen preview of every image URL, starting at the tapped index;
        // tap-to-close is off, drag-to-close is on, and there is no download button.
        bannerAdapter.setOnItemClickListener { adapter, view, position ->
            val list = mImages.map { it.url }
            ImagePreview.getInstance().setContext(this).setIndex(position).setImageList(list)
                .setEnableClickClose(false)
                .setEnableDragClose(true)
                .setShowDownButton(false)
                .start()

        }

        // Praise toggles the like on one comment row; onAction opens the comment's reply list with
        // request code 6.
        adapter.mActionLister = (object : DynamicCommentAdapter.ActionListener {
            override fun onPraise(position: Int, commentBean: CommentBean) {
                likeDynamic(position, commentBean, DynamicPraiseType.COMMENT)
            }

            override fun onAction(commentBean: CommentBean) {
                startActivityForResult<DynamicCommentListActivity>(6, "data" to commentBean)
            }

        })

        // Likes or unlikes the post itself, using likeDynamic's default arguments.
        findViewById<TextView>(R.id.tvLike).setOnClickListener {
            likeDynamic()
        }

        findViewById<TextView>(R.id.tvComment).setOnClickListener {
            goComment()
        }

        findViewById<TextView>(R.id.tvReward).setOnClickListener {
            showRewardDialog()
        }

        // Sharing needs a loaded detail with a non-null detailVo.
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            val item = mDynamicDetail ?: return@setOnClickListener
            if (item.detailVo == null) return@setOnClickListener
            showShareDialog()
        }

        // Follows or unfollows the post author, depending on the current focus state.
        headerView.findViewById<TextView>(R.id.tv_attention).setOnClickListener {
            val item = mDynamicDetail ?: return@setOnClickListener
            with(item.detailVo ?: return@setOnClickListener) {
                if (focus == StateBoolean.YES) {
                    cancelAttentionUser(this)
                } else {
                    attentionUser(this)
                }
            }
        }

        headerView.findViewById<TextView>(R.id.tvGoComment).setOnClickListener {
            goComment()
        }

        headerView.findViewById<TextView>(R.id.tv_more_praise).setOnClickListener {
            mDynamicDetail?.let {
                it.detailVo?.let { dvo ->
                    startActivity<DynamicPraiseAllActivity>("data" to dvo)
                }
            }
        }

        headerView.findViewById<TextView>(R.id.tv_more_reward).setOnClickListener {
            mDynamicDetail?.let {
                it.detailVo?.let { dvo ->
                    startActivity<DynamicRewardAllActivity>("data" to dvo)
                }
            }
        }

        // 首次布局完成后记录底部栏位置，并据此调整图片高度
        findViewById<RelativeLayout>(R.id.rl_root).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs once, because it removes itself: it stores the bottom bar's top and then sizes
            // the banner for page 0. If images have not arrived yet, ratio 1 gives a square
            // banner.
            override fun onGlobalLayout() {
                mBottomViewTop = findViewById<LinearLayout>(R.id.rlBottom).top
                findViewById<RelativeLayout>(R.id.rl_root).viewTreeObserver.removeOnGlobalLayoutListener(this)
                resetBannerHeight(0, 0, 0F)
            }
        })

        // slideOffset runs from 0 when collapsed to 1 when expanded. Pull-to-refresh works only at
        // or below collapsed, and the title background fades in with the offset.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = slideOffset <= 0
                findViewById<View>(R.id.viewTitleBg).alpha = slideOffset

                // Above 0.2 the icons turn black and fade in with the offset, e.g. 0.5 gives black
                // icons at half opacity; otherwise the white icons are restored at full opacity.
                if (slideOffset > 0.2f) {
                    // Index 0 is the left drawable and index 2 the right one, matching where the
                    // white icons are placed in the else branch.
                    tintDrawable(findViewById<TextView>(R.id.tv_back).compoundDrawables[0], Color.BLACK)
                    findViewById<TextView>(R.id.tv_back).alpha = slideOffset

                    tintDrawable(findViewById<TextView>(R.id.tv_more).compoundDrawables[2], Color.BLACK)
                    findViewById<TextView>(R.id.tv_more).alpha = slideOffset
                } else {
                    findViewById<TextView>(R.id.tv_back).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_back_white,0,0,0)
                    findViewById<TextView>(R.id.tv_back).alpha = 1f
                    findViewById<TextView>(R.id.tv_more).setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_more_white,0)
                    findViewById<TextView>(R.id.tv_more).alpha = 1f
                }

            }

        })

        // The loading overlay stays up until onRequestFinish hides it.
        findViewById<FrameLayout>(R.id.flLoading).visible()
        getData()
    }

    /**
     * Ratio is width divided by height. Example when swiping forward: current=0, position=0,
     * offset 0.25, r0=1 and r1=0.5 give 1-(1-0.5)*0.25 = 0.875. Swiping back from current=2 gives
     * position=1, and the weight is 1-offset. With a 1080px screen the height is about 1234px;
     * with mBottomViewTop 2000 at density 3, the peek is 2000-1234+42 = 808.
     */
    fun resetBannerHeight(current: Int, position: Int, positionOffset: Float) {

        // Sizing needs the bottom bar position, so it waits for the first global layout.
        if (mBottomViewTop == 0) return

        val ratio = if (mImages.isEmpty()) {
            1F
        } else {
            // A null ratio counts as 1 before it goes through limitRatio.
            var realRatio = mImages[current].ratio
            val currentRatio = limitRatio(realRatio ?: 1F)
            if(positionOffset==0F){
                realRatio = currentRatio
            }else{
                // When position equals current the user is dragging toward the next page;
                // otherwise position is already the previous page.
                val item = if (position == current) {
                    mImages[position + 1]
                } else {
                    mImages[position]
                }
                realRatio = item.ratio ?: 1F
                realRatio = currentRatio - (currentRatio - limitRatio(realRatio)) * (if (position == current) positionOffset else 1 - positionOffset)
            }
            realRatio
        }
        val height = (screenWidth(this) / ratio).toInt()
        mBannerView.layoutParams!!.height = height
        mBannerView.requestLayout()

        // The peek fills the space between the banner's bottom edge and the bottom bar, plus a
        // 14dp overlap.
        bottomSheetBehavior.setPeekHeight(mBottomViewTop - height + (14 * resources.displayMetrics.density).toInt())

    }

    /**
     * Sends the login user and post id. On success it stores the result, which may be null, before
     * refreshUI, because refreshRewardUI reads mDynamicDetail. It also reloads comments from page
     * 1 without waiting for the detail request.
     */
    internal fun getData() {
        Api.get().post("blog/blogInfo/detail", mapOf("userId" to loginUser(), "id" to id).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<DynamicDetailBean>(this) {
                override fun onSuccess(t: DynamicDetailBean?, msg: String) {
                    mDynamicDetail = t
                    if (t != null) {
                        refreshUI(t)
                    }
                    if (isFirstShow) {
                        isFirstShow = false
                        when (clickType) {
                            1 -> goComment()
                            2 -> showRewardDialog()
                            else -> {

                            }
                        }
                    }
                }
            })

        page = 1
        getCommentList()
    }

    /**
     * Requests 10 comments per page for the current page value. A page-1 response replaces the
     * list. A non-empty later page is appended. An empty later page steps page back and marks the
     * end.
     */
    private fun getCommentList() {
        Api.get().post(
            "blog/blogInfo/userCommentAll",
            mapOf(
                "userId" to loginUser(),
                "blogId" to id,
                "pageNo" to page,
                "pageSize" to 10
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<CommentBean>>(this) {
                override fun onSuccess(t: ArrayList<CommentBean>?, msg: String) {
                    val datas = t ?: arrayListOf()
                    if (page == 1) {
                        mComments.clear()
                    }
                    if (datas.isNotEmpty()) {
                        mComments.addAll(datas)
                        adapter.loadMoreModule.loadMoreComplete()
                    } else {
                        if (page == 1) {
                            // An empty first page ends loading with the flag set to true and
                            // leaves the list cleared.
                            adapter.loadMoreModule.loadMoreEnd(true)
                        } else {
                            page--;
                            adapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(code: Int, msg: String?) {
                    // A failed first page keeps the current list, and page stays 1.
                    super.onError(code, msg)
                    // A failed later page undoes its increment and lets the user retry it.
                    if (page > 1) {
                        page--
                        adapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    /**
     * mImages is cleared first, so a null detailVo leaves an empty banner and a "1/0"-style
     * indicator.
     */
    internal fun refreshUI(dynamicDetail: DynamicDetailBean) {
        mImages.clear()

        dynamicDetail.detailVo?.run {

            refreshAttentStateUI(this)

            // The skill card is shown only when the post carries a skillId.
            if (skillId.isNullOrEmpty()) {
                headerView.findViewById<RelativeLayout>(R.id.rlSkill).gone()
            } else {
                headerView.findViewById<RelativeLayout>(R.id.rlSkill).visible()
                headerView.findViewById<SimpleDraweeView>(R.id.iv_game).setImageURI(gradeImgUrl)
                headerView.findViewById<TextView>(R.id.tv_game_name).text = skillName

                headerView.findViewById<TextView>(R.id.tv_coast).text = "${money.format()}币/${chargingType?.value}"
                headerView.findViewById<TextView>(R.id.tv_game_level).text = gradeName
                headerView.findViewById<ZMRatingBar>(R.id.rbScore).rating = totalScore ?: 0f
                headerView.findViewById<TextView>(R.id.tv_game_order_count).text = "${skillOrderNum}次"
            }

            headerView.findViewById<AvatarViewF>(R.id.avatar).setImageURI("",userAvatar)
            val content = this.content

            if (content.isNullOrEmpty()) {
                headerView.findViewById<TextView>(R.id.tv_content).gone()
            } else {
                headerView.findViewById<TextView>(R.id.tv_content).text = "$content"
                headerView.findViewById<TextView>(R.id.tv_content).visible()
            }

            headerView.findViewById<TextView>(R.id.tv_name).text = userNickName
            headerView.findViewById<AgeGenderVipView>(R.id.tv_gender_age).update(
                birthday,
                sex,
                vipIconUrl,
                titleIconUrl
            )

            headerView.findViewById<TextView>(R.id.tv_praise_count).text = "$giveNum"
            headerView.findViewById<TextView>(R.id.tv_reward_count).text = "$rewardNum"
            headerView.findViewById<TextView>(R.id.tv_comment_count).text = "$discussNum"

            if (this.address.isNullOrEmpty()) {
                headerView.findViewById<TextView>(R.id.tv_address).gone()
                headerView.findViewById<View>(R.id.line1).gone()
            } else {
                headerView.findViewById<View>(R.id.line1).visible()
                headerView.findViewById<TextView>(R.id.tv_address).visible()
                headerView.findViewById<TextView>(R.id.tv_address).text = address
            }
            // A null createTime sets null text, which shows as empty.
            headerView.findViewById<TextView>(R.id.tv_time).text = this.createTime?.let { interval(it) }

            // The praise row is hidden when giveNum is null or 0 or less.
            if ((giveNum ?: 0) <= 0) {
                headerView.findViewById<RelativeLayout>(R.id.rl_praise).gone()
            } else {
                headerView.findViewById<RelativeLayout>(R.id.rl_praise).visible()
            }

            // Reads mDynamicDetail rather than the argument, which works because getData assigns
            // it before calling refreshUI.
            refreshRewardUI()

            files?.forEach { f ->
                mImages.add(ImageBean().apply {
                    url = f.resourcesUrl
                    // E.g. a 1080x1440 file gives 0.75. A zero height gives Infinity, or NaN when
                    // both sizes are zero.
                    ratio = (f.width.toFloat() / f.height.toFloat()) * 1F
                })
            }


            // The bottom bar shows the server's display strings, and the like button is selected
            // when the user has liked the post.
            findViewById<TextView>(R.id.tvLike).isSelected = this.give == StateBoolean.YES
            findViewById<TextView>(R.id.tvLike).text = this.giveShow

            findViewById<TextView>(R.id.tvComment).text = this.commentShow

            findViewById<TextView>(R.id.tvReward).text = this.rewardShow
        }


        // Uses the pager's current item, so the indicator survives a reload that keeps the
        // position.
        findViewById<TextView>(R.id.tv_indicator).text = "${mBannerView.currentItem + 1}/${mImages.size}"
        mBannerView.adapter?.notifyDataSetChanged()

        // Shows the names of the first 10 likers, comma-separated; a null name becomes an empty
        // entry.
        dynamicDetail.giveVos?.let { likes ->
            headerView.findViewById<TextView>(R.id.tv_praise_detail).text =
                likes.take(10).joinToString(",") { u -> u.nickName ?: "" }
        }

    }

    /**
     * The button is invisible, not gone, on the user's own post, so the layout keeps its space;
     * its label, background and icon follow the focus state.
     */
    internal fun refreshAttentStateUI(dynamic: DynamicBean) {
        if (dynamic.userId == getUserId(this)) {
            headerView.findViewById<TextView>(R.id.tv_attention).invisible()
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
            headerView.findViewById<TextView>(R.id.tv_attention)
                .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.attention_white, 0, 0, 0)
        }

    }

    /**
     * Reward rows are hidden when rewardNum is null or 0 or less; the avatar list is refilled with
     * at most 10 users whenever a detail exists.
     */
    private fun refreshRewardUI() {
        mDynamicDetail?.detailVo?.let {
            if ((it.rewardNum ?: 0) <= 0) {
                headerView.findViewById<RelativeLayout>(R.id.rl_reward).gone()
                headerView.findViewById<RecyclerView>(R.id.rv_reward_detail).gone()
            } else {
                headerView.findViewById<RelativeLayout>(R.id.rl_reward).visible()
                headerView.findViewById<RecyclerView>(R.id.rv_reward_detail).visible()
            }
        }

        mDynamicDetail?.let {
            mRewardUsers.clear()
            mRewardUsers.addAll(it.giftRewardAvatarVos?.take(10) ?: arrayListOf())
            rewardAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Passes the post's detailVo, which may be null, to the share dialog through its arguments.
     */
    private fun showShareDialog() {
        DynamicShareDialog().apply {
            arguments = bundleOf("data" to mDynamicDetail?.detailVo)
            show(supportFragmentManager, "share")
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = verticalOffset >= 0
    }

    /**
     * With the defaults it likes the post itself; a comment like passes the row position and the
     * comment.
     */
    private fun likeDynamic(
        position: Int = -1,
        commentBean: CommentBean? = null,
        type: DynamicPraiseType = DynamicPraiseType.BLOG
    ) {
        // The second id is the comment id (or "" when that id is null) for comment likes, and the
        // post id otherwise.
        Api.blogPraise(id, if (commentBean != null) commentBean.id ?: "" else id, type)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonElement>(this) {
                override fun onSuccess(t: JsonElement?, msg: String) {
                    // A comment like toggles local state and adjusts the count by one without
                    // refetching, e.g. a liked comment with 3 likes becomes unliked with 2; a post
                    // like reloads the whole detail, and with it comment page 1.
                    if (commentBean != null) {
                        if (commentBean.give == StateBoolean.YES) {
                            commentBean.give = StateBoolean.NO
                            commentBean.giveNum = (commentBean.giveNum ?: 0) - 1
                        } else {
                            commentBean.give = StateBoolean.YES
                            commentBean.giveNum = (commentBean.giveNum ?: 0) + 1
                        }
                        adapter.notifyItemChanged(position)
                    } else {
                        getData()
                    }
                    LiveEventBus.get<String>("Image_item_like").broadcast(typeMode)
                }
            })
    }

    /**
     * Shows a progress dialog, then on success marks the author as followed, writes the bean back
     * into the detail and restyles the button.
     */
    private fun attentionUser(dynamic: DynamicBean) {
        showDialog()
        Api.followUser(dynamic.userId ?: "")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this) {
                override fun onSuccess(t: JsonObject?, msg: String) {
                    dynamic.focus = StateBoolean.YES
                    mDynamicDetail?.detailVo = dynamic
                    refreshAttentStateUI(dynamic)
                }
            })
    }

    /**
     * The mirror of attentionUser: it marks the author as not followed.
     */
    private fun cancelAttentionUser(dynamic: DynamicBean) {
        showDialog()
        Api.cancelFollowUser(dynamic.userId ?: "")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this) {
                override fun onSuccess(t: JsonObject?, msg: String) {
                    dynamic.focus = StateBoolean.NO
                    mDynamicDetail?.detailVo = dynamic
                    refreshAttentStateUI(dynamic)
                }
            })
    }

    /**
     * Does nothing until the detail is loaded. A reply to a comment targets that comment's author,
     * with the comment id as parent, type COMMENT and the author's nickname. Otherwise the comment
     * goes to the post author with type BLOG and an empty parent. Result code 1 reloads comments
     * from page 1.
     */
    private fun goComment(commentBean: CommentBean? = null) {
        mDynamicDetail?.detailVo?.let { dynamic ->

            val parentId = commentBean?.id ?: ""

            val userId = if (commentBean != null) {
                commentBean.userId ?: ""
            } else {
                dynamic.userId ?: ""
            }

            val type: DynamicCommentType = if (commentBean != null) {
                DynamicCommentType.COMMENT
            } else {
                DynamicCommentType.BLOG
            }
            showDynamicCommentDialog(this, id, userId, type, parentId, commentBean?.userNickName ?: "") { code, msg ->
                if(code==1){
                    page = 1
                    getCommentList()
                }
            }
        }
    }

    /**
     * Base-activity hook for the end of a request: it hides the loading overlay, stops the refresh
     * spinner and re-enables both pull-to-refresh and load-more that the handlers above had turned
     * off.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        findViewById<FrameLayout>(R.id.flLoading).gone()

        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        adapter.loadMoreModule.isEnableLoadMore = true
    }

    override fun onDestroy() {
        // The page callback is removed before super.onDestroy so it no longer reaches this
        // activity.
        mBannerView.unregisterOnPageChangeCallback(pageChangeCallBack)

        super.onDestroy()
    }

    /**
     * Opens only once detailVo is loaded. A reward replaces mDynamicDetail with the dialog's
     * result and then reloads it from the server.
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

}
