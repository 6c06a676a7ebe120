/*
 * Builds the home screen: an image banner, a grid of popular skills, a row of recommended rooms, a
 * horizontal list of nearby users, and a three-page feed pager switched by a radio group. All
 * setup runs once in onFirstVisibleToUser, which wires adapters and listeners and then starts the
 * network loads. Each adapter wraps one of the fragment's lists, so each load method clears or
 * fills that list in place and then notifies the adapter. getBanner fills both the banner and the
 * skill grid from one response. The app bar's collapse state is shared with other screens through
 * LiveEventBus, and isAppBarClose makes sure each change is broadcast only once.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optJsonArray
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.BannerUrlType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.GameGodListActivity
import com.gartemex.siyu.ui.main.HomeMoreNewActivity
import com.gartemex.siyu.ui.main.PublishDynamicActivity
import com.gartemex.siyu.ui.main.SearchHomeActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.adapter.HomePageNearbyAdapter
import com.gartemex.siyu.ui.main.adapter.HomePageRecommendAdapter
import com.gartemex.siyu.ui.main.adapter.MyBannerAdapter
import com.gartemex.siyu.ui.main.adapter.PopularSkillAdapter
import com.gartemex.siyu.ui.main.bean.BannerBean
import com.gartemex.siyu.ui.main.bean.ChatRoomBean
import com.gartemex.siyu.ui.main.bean.NearbyGodBean
import com.gartemex.siyu.ui.mine.MyWalletActivity
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.enterRoom
import com.gartemex.siyu.util.getBannerDetail
import com.gartemex.siyu.util.getUserId
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startDostActivityForResult
import com.gartemex.siyu.view.AppBarStateChangeListener
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import kotlinx.android.synthetic.main.fragment_home_page.*

class HomePageFragment : BaseFragment() {

    // Becomes true only at the end of onFirstVisibleToUser, so onHiddenChanged never reloads rooms
    // into views that are not yet wired.
    private var isInitView = false
    // Holds the last collapse state broadcast on CHANGE_START_TOP_VISIBLE; the START_TOP observer
    // resets it when it expands the bar.
    private var isAppBarClose = false

    // 首页图片轮播
    private val mBanners = ArrayList<String>()
    // Holds the parsed beans behind the banner images; the click handler reads this list by banner
    // position.
    private val mBannerBeans = ArrayList<BannerBean>()
    // Built over mBanners itself, so getBanner can change that list and then call setDatas and
    // notify.
    private val bannerAdapter by lazy {
        MyBannerAdapter(mBanners, 690, 230)
    }

    // 热门技能
    private val mPopularSkillData = ArrayList<SkillBean>()
    // Shares mPopularSkillData with getBanner, which refills the list in place and notifies this
    // adapter.
    private val mPopularSkillAdapter by lazy {
        PopularSkillAdapter(mPopularSkillData)
    }

    // 推荐房间
    private val mRecommendData = ArrayList<ChatRoomBean>()
    // Shares mRecommendData with getRecommendRoom; the item click handler also reads this list by
    // position.
    private val mRecommendAdapter by lazy {
        HomePageRecommendAdapter(mRecommendData)
    }

    // 附近的大神
    private val mNearbyData = ArrayList<NearbyGodBean>()
    // Shares mNearbyData with getNearbyGod; the click handler reads the same list to get the
    // userId.
    private val mNearbyAdapter by lazy {
        HomePageNearbyAdapter(mNearbyData)
    }

    // Runs first in onFirstVisibleToUser, so the title bar is padded for the status bar before the
    // other views are set up.
    private fun setStatusBar() {
        //状态栏黑色字体
        immersionBar.titleBar(rlTitle)
            .statusBarDarkFont(true)
            .init()
    }

    // One-time setup. The banner is configured and getBanner is called only when context is
    // non-null. The rooms and nearby users are requested last, after every adapter is attached.
    override fun onFirstVisibleToUser() {
        setStatusBar()
        context?.let { it ->
            // 首页图片轮播
            ViewCompat.setElevation(mBanner, (5 * it.resources.displayMetrics.density).toInt().toFloat())
            mBanner.setBannerRound2((10 * it.resources.displayMetrics.density).toInt().toFloat())
            mBanner.setIndicator(CircleIndicator(it))

            // 设置宽高比 3.5:1
            mBanner.layoutParams.height =
                ((screenWidth() - (15 * it.resources.displayMetrics.density).toInt() * 2) / 3.5f).toInt()
            mBanner.requestLayout()

            (mBanner as Banner<Any, BannerAdapter<Any, *>>).setAdapter(bannerAdapter as BannerAdapter<Any, *>)
            getBanner()
        }
        (mBanner as Banner<Any, BannerAdapter<Any, *>>).setOnBannerListener(object : OnBannerListener<Any> {
            override fun OnBannerClick(data: Any?, position: Int) {
                // Uses the banner position to index the bean list, which getBanner fills alongside
                // the image URLs.
                val bean = mBannerBeans[position]
                if (bean.urlType != BannerUrlType.UNPUBLISHED) { // 未发布的banner不响应点击
                    // A banner whose urlHtml is this recharge link opens the wallet. Any other
                    // banner shows a dialog and loads its detail by showId.
                    if (bean.urlHtml != null && bean.urlHtml == "sy://recharge") {
                        startActivity<MyWalletActivity>()
                    } else {
                        showDialog()
                        getBannerDetail(this@HomePageFragment, bean.showId)
                    }
                }
            }
        })

        // 热门技能
        recyclerSkill.setHasFixedSize(true)
        // Popular skills sit in five columns; the last cell is the "more" placeholder that
        // getBanner appends.
        recyclerSkill.layoutManager = GridLayoutManager(context, 5)
        recyclerSkill.adapter = mPopularSkillAdapter

        // 推荐房间
        recyclerRecommend.setHasFixedSize(true)
        recyclerRecommend.layoutManager = GridLayoutManager(context, 3)
        recyclerRecommend.adapter = mRecommendAdapter
        mRecommendAdapter.setOnItemClickListener { _, _, position ->
            val item = mRecommendData[position]
            (requireActivity() as BaseActivity).enterRoom(item)
        }

        // 附近的大神
        recyclerNearby.setHasFixedSize(true)
        // The nearby list scrolls horizontally in one row.
        recyclerNearby.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerNearby.adapter = mNearbyAdapter
        mNearbyAdapter.setOnItemClickListener { _, _, position ->
            val item = mNearbyData[position]
            startActivity<UserInfoActivity>("id" to item.userId)
        }

        // offscreenPageLimit 3 keeps all three pages in memory. The pager opens on page 1, and
        // radioChoice is checked to match.
        mViewPager.adapter = pagerAdapter
        mViewPager.offscreenPageLimit = 3
        mViewPager.currentItem = 1
        radioChoice.isChecked = true
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Keeps the radio buttons in step with swipes. Checking a button that is already
            // checked fires no change, so this listener and the radio listener do not loop.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        radioAttention.isChecked = true
                    }
                    1 -> {
                        radioChoice.isChecked = true
                    }
                    2 -> {
                        radioNearby.isChecked = true
                    }
                }
            }
        })
        // Maps each radio button to its pager page, the reverse of onPageSelected.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioAttention -> {
                    mViewPager.currentItem = 0
                }
                R.id.radioChoice -> {
                    mViewPager.currentItem = 1
                }
                R.id.radioNearby -> {
                    mViewPager.currentItem = 2
                }
            }
        }
        // The tab radio group is revealed 1000 ms after setup.
        radioGroup.postDelayed({
            radioGroup.visible()
        }, 1000)

        // EXPANDED is ignored. COLLAPSED broadcasts true, and any other state broadcasts false.
        // Each broadcast happens only when isAppBarClose actually flips, so a bar moving through
        // several intermediate offsets sends false just once.
        appBarLayoutHome.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                if (state != State.EXPANDED) {
                    if (state == State.COLLAPSED) {
                        if (!isAppBarClose) {
                            isAppBarClose = true
                            LiveEventBus.get<Boolean>("CHANGE_START_TOP_VISIBLE")
                                .broadcast(isAppBarClose)
                        }
                    } else {
                        if (isAppBarClose) {
                            isAppBarClose = false
                            LiveEventBus.get<Boolean>("CHANGE_START_TOP_VISIBLE")
                                .broadcast(isAppBarClose)
                        }
                    }
                }
            }
        })
        // Another screen can post START_TOP to expand the app bar. The flag is cleared first so a
        // later collapse broadcasts again. The observer is bound to this fragment's lifecycle.
        LiveEventBus.get("START_TOP", String::class.java).observe(this, Observer {
            isAppBarClose = false
            appBarLayoutHome.setExpanded(true)
        })

        mPopularSkillAdapter.setOnItemClickListener { _, _, position ->
            if (mPopularSkillData[position].showId == "-1") {
                startActivity<HomeMoreNewActivity>()
            } else {
                startActivity<GameGodListActivity>("data" to mPopularSkillData[position])
            }
        }
        (recyclerSkill.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        constraintlayout_search.setOnClickListener {
            startActivity<SearchHomeActivity>()
        }

        dynamic.setOnClickListener {
            // Opens the publish screen with request code 2.
            startDostActivityForResult<PublishDynamicActivity>(2)
        }
        isInitView = true

        getRecommendRoom()
        getNearbyGod()
    }

    override fun contentViewId() = R.layout.fragment_home_page

    // Each time the fragment is shown again after setup, the recommended rooms reload; the other
    // sections are not refreshed here.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isInitView)
            getRecommendRoom()
    }

    // One "play/home" response feeds two sections: bannerListVos goes to the banner and
    // skillShowListVo goes to the skill grid.
    private fun getBanner() {
        Api.get().get("play/home")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this) {
                override fun showToast() = true

                override fun onSuccess(data: JsonObject?, msg: String?) {
                    data?.let {
                        // 轮播图
                        it.optJsonArray("bannerListVos").let { bannerListVos ->
                            val listBanners =
                                Gson().fromJson<ArrayList<BannerBean>>(bannerListVos,
                                    object :
                                        TypeToken<ArrayList<BannerBean>?>() {}.type
                                )

                            // Only the bean list is cleared here before the parsed banners are
                            // added.
                            mBannerBeans.clear()
                            listBanners?.let { it1 ->
                                mBannerBeans.addAll(it1)
                                // A null bannerImg becomes an empty string, so each bean still
                                // adds one image entry.
                                mBanners.addAll(it1.map { it.bannerImg ?: "" })
                            }

                            bannerAdapter.setDatas(mBanners)
                            bannerAdapter.notifyDataSetChanged()
                            // Moves the banner to item 1 after the data is replaced, and then
                            // shows the banner view.
                            mBanner.currentItem = 1

                            mBanner.visible()
                        }

                        // 热门游戏
                        it.optJsonArray("skillShowListVo").let { skillShowListVo ->
                            val listSkillShowListVo =
                                Gson()
                                    .fromJson<ArrayList<SkillBean>>(skillShowListVo,
                                        object :
                                            TypeToken<ArrayList<SkillBean>?>() {}.type)

                            // The skill list is rebuilt from scratch on each load.
                            mPopularSkillData.clear()
                            listSkillShowListVo?.let { it1 -> mPopularSkillData.addAll(it1) }

                            // 最后添加一个占位的，用于显示"更多"的图片
                            mPopularSkillData.add(SkillBean("-1"))
                            mPopularSkillAdapter.notifyDataSetChanged()
                        }
                    }
                }
            })
    }

    private fun getRecommendRoom() {
        // Requests the RECOMMEND room list with the arguments 1 and 3; the result fills the
        // three-column grid.
        Api.getRoomList("RECOMMEND", 1, 3)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<ChatRoomBean>>(this) {
                override fun showToast() = true

                override fun onSuccess(data: ArrayList<ChatRoomBean>?, msg: String?) {
                    // The list is cleared before the null check, but the adapter is notified only
                    // when data is non-null.
                    mRecommendData.clear()
                    data?.let { it ->
                        mRecommendData.addAll(it)
                        mRecommendAdapter.notifyDataSetChanged()

                        // The title and grid are only ever made visible here, when at least one
                        // room arrives; this method does not hide them again.
                        if (mRecommendData.size > 0) {
                            tvRecommend.visible()
                            recyclerRecommend.visible()
                        }
                    }
                }
            })
    }

    private fun getNearbyGod() {
        // Sends the current user's id as the userId query parameter.
        Api.get().get("play/home/nearby/god", mapOf("userId" to getUserId()))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<NearbyGodBean>>(this) {
                override fun showToast() = true

                override fun onSuccess(data: ArrayList<NearbyGodBean>?, msg: String?) {
                    mNearbyData.clear()
                    data?.let { it ->
                        mNearbyData.addAll(it)
                        mNearbyAdapter.notifyDataSetChanged()

                        // As with rooms, the nearby title and list are shown only when the result
                        // is non-empty.
                        if (mNearbyData.size > 0) {
                            tvNearbyGod.visible()
                            recyclerNearby.visible()
                        }
                    }
                }
            })
    }

    // Created lazily on first access in onFirstVisibleToUser. With
    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible feed page reaches the resumed state.
    private val pagerAdapter by lazy {

        object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            /**
             * Pages 0, 1 and 2 map to the FOCUS, RECOMMEND_SUPER and NEAR feeds, matching the
             * radio buttons' order.
             */
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        HomeDynamicFragment.instance("FOCUS")
                    }
                    1 -> {
                        HomeDynamicFragment.instance("RECOMMEND_SUPER")
                    }
                    2 -> {
                        HomeDynamicFragment.instance("NEAR")
                    }
                    else -> {
                        HomeDynamicFragment.instance("FOCUS")
                    }
                }
            }

            override fun getCount(): Int {
                return 3
            }

            /**
             * Titles are empty because the radio group serves as the tab bar.
             */
            override fun getPageTitle(position: Int): CharSequence? {
                return ""
            }
        }
    }
}
