/*
 * Builds the chat-room home screen: an FM banner carousel, two horizontal top-five ranking strips
 * (heart and fortune), search and order-center entries, and a tabbed pager of room-category grids.
 * onFirstVisibleToUser wires every view once and then starts the three loads. onVisibleToUser
 * repeats those loads each time the screen becomes visible again. Each network callback clears its
 * shared list, refills it and notifies the adapter bound to it. The pager pairs tab titles with
 * room types by index.
 */
package com.gartemex.siyu.ui.main.fragment

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.screenWidth
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.BannerType
import com.gartemex.siyu.net.BannerUrlType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.DispatchHallActivity
import com.gartemex.siyu.ui.main.RankListActivity
import com.gartemex.siyu.ui.main.SearchRoomActivity
import com.gartemex.siyu.ui.main.adapter.MyBannerAdapter
import com.gartemex.siyu.ui.main.adapter.RankHorizontalAdapter2
import com.gartemex.siyu.ui.main.bean.BannerBean
import com.gartemex.siyu.ui.main.bean.RankBean
import com.gartemex.siyu.util.getBannerDetail
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.toRequestBody
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.fragment_chat_room_main.*
import org.jetbrains.anko.dip

class ChatRoomMainFragment : BaseFragment() {

    private val mRankUsers = ArrayList<UserBean>()
    internal val mRankUsersHeart = ArrayList<RankBean>()
    internal val mRankUsersRitch = ArrayList<RankBean>()

    /**
     * Tab labels, kept parallel to roomTypes: getCount uses this array's size while getItem
     * indexes roomTypes, so both arrays must have the same length and order.
     */
    internal val titles = arrayOf("收藏", "热门", "情感", "交友", "FM", "点歌")

    internal val roomTypes = arrayOf("COLLECTION", "HOT", "EMOTION", "FRIEND", "CHAT", "SONG")

    /**
     * Lazy, so childFragmentManager is read only on first use, from onFirstVisibleToUser, once the
     * fragment is attached; with this behavior flag only the page on screen reaches the resumed
     * state.
     */
    private val pagerAdapter: FragmentStatePagerAdapter by lazy {

        object : FragmentStatePagerAdapter(
            childFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getPageTitle(position: Int) = titles[position]

            override fun getItem(position: Int): Fragment {
                // Builds a new grid on each call, since the state adapter may destroy a page and
                // later ask for it again.
                return ChatRoomGridFragment.instance(roomTypes[position])
            }

            override fun getCount() = titles.size
        }
    }

    /**
     * Index-aligned with mBanners: the click listener looks up a bean by the same position the
     * carousel shows from mBanners.
     */
    internal val mBannerBeans = ArrayList<BannerBean>()
    internal val mBanners = ArrayList<String>()

    /**
     * Shares the mBanners list itself, so clearing and refilling it in getBanner changes what this
     * adapter holds.
     */
    internal val bannerAdapter: MyBannerAdapter by lazy {
        MyBannerAdapter(
            mBanners,
            690,
            240
        )
    }


    private fun setStatusBar() {
        immersionBar.titleBar(rlTitle)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onFirstVisibleToUser() {
        setStatusBar()
        context?.let { ctx ->
            ViewCompat.setElevation(rlOrderCenter, ctx.dip(4).toFloat())
            ViewCompat.setElevation(mBanner, ctx.dip(5).toFloat())

            mBanner.setBannerRound2(ctx.dip(10).toFloat())
            mBanner.setIndicator(CircleIndicator(ctx))

            // Sizes the banner from the width left after 15dp margins on each side; for example a
            // 1080px screen at density 3 gives (1080 - 90) / 3.5 = 282.86, stored as 282px.
            mBanner.layoutParams.height = ((screenWidth() - ctx.dip(15) * 2) / 3.5f).toInt()
            mBanner.requestLayout()


            (mBanner as Banner<Any, BannerAdapter<Any, *>>).setAdapter(bannerAdapter as BannerAdapter<Any, *>)
        }
        //点击事件
        mBanner.setOnBannerListener { _, position ->
            val bannerBean = mBannerBeans[position]
            // Only banners not marked UNPUBLISHED react to taps, showing a dialog and then
            // requesting the banner's details by showId.
            if (bannerBean.urlType != BannerUrlType.UNPUBLISHED) {
                showDialog()
                getBannerDetail(bannerBean.showId)
            }
        }
//        心动榜
        heart_ry.setHasFixedSize(true)
        // Both ranking strips use the same reversed, stack-from-end horizontal layout; only the
        // fortune data is reversed before display, so the two strips run in opposite orders.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        layoutManager.stackFromEnd = true
        heart_ry.layoutManager = layoutManager
        val rankAdapter = RankHorizontalAdapter2(mRankUsersHeart)
        heart_ry.adapter = rankAdapter
        heart_constraintlayout.setOnClickListener {
            startActivity<RankListActivity>("inType" to "heart")
        }
//        财富榜
        rich_ry.setHasFixedSize(true)
        val layoutManager2 = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        layoutManager2.stackFromEnd = true
        rich_ry.layoutManager = layoutManager2
        val rankAdapter2 = RankHorizontalAdapter2(mRankUsersRitch)
        rich_ry.adapter = rankAdapter2
        rich_constraintlayout.setOnClickListener {
            startActivity<RankListActivity>("inType" to "rich")
        }

        tvSearch.setOnClickListener {
            startActivity<SearchRoomActivity>()
        }


        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Dropping the custom view lets an unselected tab fall back to the default tab
                // text style.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Inflated with no parent, so the tab receives a fresh bold 16dp label each time
                // it is selected.
                val view = layoutInflater.inflate(R.layout.view_tab_text2, null)

                view.findViewById<TextView>(R.id.tvText).let {
                    it.text = tab?.text

                    it.setTextColor(
                        ContextCompat.getColor(
                            context
                                ?: throw NullPointerException(), R.color.color_33
                        )
                    )

                    it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
                tab?.customView = view
            }
        })

        mViewPager.adapter = pagerAdapter
        // With six pages, keeping four on each side of the current one leaves most grids alive
        // while the user swipes.
        mViewPager.offscreenPageLimit = 4
        mTabLayout.setupWithViewPager(mViewPager)

        mTabLayout.selectTab(mTabLayout.getTabAt(0))

        rlOrderCenter.setOnClickListener {
            startActivity<DispatchHallActivity>()
        }
        // Opens on index 1, the HOT room type, rather than the collection tab.
        mViewPager.setCurrentItem(1)
        getBanner()
        getHeartData()
        getRitchData()
    }

    /**
     * Reloads the banner and both rankings each time the screen comes back into view, after the
     * first setup.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        setStatusBar()
        getBanner()
        getHeartData()
        getRitchData()
    }

    private fun getHeartData() {
        val params = mutableMapOf(
            "type" to "WEEK",
            "pageNo" to 1,
            "pageSize" to 5
        )

        // Asks for the first page of five weekly entries, sending the parameter map as the request
        // body.
        val flowable = Api.get().post("chat/ranking//like", params.toRequestBody())

        flowable.defaultScheduler().subscribe(object : RespSubscriber<ArrayList<RankBean>>(this) {
            override fun onSuccess(data: ArrayList<RankBean>?, msg: String?) {
                mRankUsersHeart.clear()
                // take(5) caps the strip even if more entries come back; null data leaves the list
                // cleared and empty.
                data?.take(5)?.let { ls ->
                    mRankUsersHeart.addAll(ls)
                }
                heart_ry.adapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }

            override fun showToast() = false
        })
    }

    private fun getRitchData() {
        val params = mutableMapOf(
            "type" to "WEEK",
            "pageNo" to 1,
            "pageSize" to 5
        )

        val flowable = Api.get().post("chat/ranking//fortune", params.toRequestBody())

        flowable.defaultScheduler().subscribe(object : RespSubscriber<ArrayList<RankBean>>(this) {
            override fun onSuccess(data: ArrayList<RankBean>?, msg: String?) {
                mRankUsersRitch.clear()
                // Same cap as the heart list, but the order is reversed before display.
                data?.take(5)?.reversed()?.let { ls ->
                    mRankUsersRitch.addAll(ls)
                }
                rich_ry.adapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }

            override fun showToast() = false
        })
    }

    /**
     * 查询banner图
     */
    private fun getBanner() {
        Api.getBanner(BannerType.FM).defaultScheduler().subscribe(object :
            RespSubscriber<ArrayList<BannerBean>>(this) {
            // Clears both banner lists before refilling so that repeated loads do not add
            // duplicates.
            override fun onSuccess(data: ArrayList<BannerBean>?, msg: String?) {
                mBannerBeans.clear()
                mBanners.clear()
                data?.let { bannerBeans ->
                    mBannerBeans.addAll(bannerBeans)
                    mBanners.addAll(bannerBeans.map {
                        // A missing image becomes an empty string, so every bean keeps a matching
                        // entry at the same index.
                        it.bannerImg ?: ""
                    })
                }
                bannerAdapter.setDatas(mBanners)
                bannerAdapter.notifyDataSetChanged()
                // Moves the carousel to position 1 after every reload.
                mBanner.currentItem = 1
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }

            override fun showToast() = false
        })
    }

    /**
     * Supplies the layout that BaseFragment inflates; the synthetic view references above resolve
     * against it.
     */
    override fun contentViewId() = R.layout.fragment_chat_room_main
}
