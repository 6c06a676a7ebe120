/*
 * Builds the home play screen: a tab strip over a four-page pager, a banner carousel and a row of
 * skill shortcuts. When the fragment is first shown, onFirstVisibleToUser styles the views, wires
 * the listeners, opens the pager on its second tab and then calls getBanner. getBanner requests
 * "play/home" and fills two lists. mBanners holds the image URLs that bannerAdapter displays, and
 * mBannerBeans holds the beans that banner clicks look up by position. It also rebuilds llGames
 * with up to four skill items plus a "more" item, and two guide methods highlight the dynamic
 * button using the Curtain and GuideBuilder overlays.
 */
package com.gartemex.siyu.ui.main.fragment

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.optJsonArray
import cn.kt.baselib.utils.screenWidth

import com.binioter.guideview.GuideBuilder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.BannerUrlType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.GameGodListActivity
import com.gartemex.siyu.ui.main.HomeMoreNewActivity
import com.gartemex.siyu.ui.main.PublishDynamicActivity
import com.gartemex.siyu.ui.main.SearchHomeActivity
import com.gartemex.siyu.ui.main.adapter.MyBannerAdapter
import com.gartemex.siyu.ui.main.bean.BannerBean
import com.gartemex.siyu.ui.mine.MyWalletActivity
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.getBannerDetail
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.qw.curtain.lib.Curtain
import com.qw.curtain.lib.shape.RoundShape
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import kotlinx.android.synthetic.main.fragment_accompany_play.*
import kotlinx.android.synthetic.main.view_home_skill_item.view.*

// 首页陪玩
class AccompanyPlayFragment : BaseFragment() {

    // The order of these titles must match the positions handled in getItem, and the array's
    // length sets the page count.
    private val titles = arrayOf("关注", "热门", "推荐大神", "附近")

    // Lazy, so childFragmentManager is only read after the fragment is attached; with this
    // behaviour only the visible page is resumed.
    private val pagerAdapter: FragmentStatePagerAdapter by lazy {
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                val fragment: Fragment
                // Positions 0 and 2 reuse RecommendPlayerFragment with different keys, and any
                // position from 3 up falls through to NearbyFragment, so adding a title adds
                // another nearby page.
                when {
                    position == 0 -> {
                        fragment = RecommendPlayerFragment.instance("FOCUS")
                    }
                    position == 1 -> {
                        fragment = RecommendFragment.instance("HOT")
                    }
                    position == 2 -> {
                        fragment = RecommendPlayerFragment.instance("RECOMMEND_SUPER")
                    }
                    else -> {
                        fragment = NearbyFragment()
                    }
                }
                return fragment
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_accompany_play
    }

    private fun setStatusBar() {
        immersionBar
            .titleBar(rlTitle)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onFirstVisibleToUser() {
        setStatusBar()
        // Each dp value is converted to pixels and truncated to an int before use; at density 3,
        // 5dp gives an elevation of 15px.
        context?.let { context ->
            ViewCompat.setElevation(llGames, (5 * context.resources.displayMetrics.density).toInt().toFloat())
            ViewCompat.setElevation(mBanner, (5 * context.resources.displayMetrics.density).toInt().toFloat())
            mBanner.setBannerRound2((10 * context.resources.displayMetrics.density).toInt().toFloat())
            mBanner.setIndicator(CircleIndicator(context))
            // Height is the screen width minus 15dp on each side, divided by 3.5; at 1080px wide
            // and density 3 this is (1080 - 90) / 3.5 = 282px.
            mBanner.layoutParams.height =
                ((screenWidth() - 2 * (15 * context.resources.displayMetrics.density).toInt()) / 3.5f).toInt()
            mBanner.requestLayout()
            (mBanner as Banner<Any, BannerAdapter<Any, *>>).setAdapter(bannerAdapter as BannerAdapter<Any, *>)
        }
        (mBanner as Banner<Any, BannerAdapter<Any, *>>).setOnBannerListener(object : OnBannerListener<Any> {
            override fun OnBannerClick(data: Any?, position: Int) {
                // The click position indexes mBannerBeans directly, so it relies on the adapter's
                // image list and the bean list staying in the same order.
                val bannerBean = mBannerBeans[position]
                bannerBean.let { bean ->
                    if (bean.urlType != BannerUrlType.UNPUBLISHED) {
                        if (null != bean.urlHtml && bean.urlHtml.equals("sy://recharge")) {
                            startActivity<MyWalletActivity>()
                        } else {
                            showDialog()
                            getBannerDetail(bean.showId)
                        }
                    }
                }
            }
        })
        this.mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view lets a deselected tab fall back to the TabLayout's
                // default text.
                tab?.customView = null
            }

            // The selected tab gets a freshly inflated bold 16dp label; context!! throws if this
            // runs while the fragment is detached.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val parrentView = layoutInflater.inflate(R.layout.view_tab_text2, null)
                val tv = parrentView.findViewById<TextView>(R.id.homeTitle2)
                tv.text = tab?.text
                // Unit 1 passed to setTextSize is TypedValue.COMPLEX_UNIT_DIP.
                tv.setTextColor(ContextCompat.getColor(context!!, R.color.color_33))
                tv.setTextSize(1, 16f)
                tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tab?.customView = parrentView
            }
        })
        this.mViewPager.adapter = this.pagerAdapter
        // With four pages and a limit of 4, every page stays alive once it has been created.
        this.mViewPager.offscreenPageLimit = 4
        // setupWithViewPager creates the tabs from getPageTitle; the listener is already attached,
        // so the explicit selectTab below styles the starting tab.
        this.mTabLayout.setupWithViewPager(this.mViewPager)
        this.mViewPager.currentItem = 1
        this.mTabLayout.selectTab(mTabLayout.getTabAt(mViewPager.currentItem))
        // 跳转搜索
        this.constraintlayout_search.setOnClickListener {
            startActivity<SearchHomeActivity>()
        }
        //跳转发布
        this.dynamic.setOnClickListener {
            // Request code 2 identifies the publish screen's result.
            startActivityForResult<PublishDynamicActivity>(2)
        }
        // Called last because onSuccess writes into bannerAdapter and llGames, which are set up
        // above.
        getBanner()
    }

    /**
     * 获取Banner数据
     */
    private fun getBanner() {
        Api.get().get("play/home")
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject?>(this, null) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(data: JsonObject?, message: String?) {
                    // Null data leaves both the banner and the skill row as they were.
                    data ?: return
                    val array = data.optJsonArray("bannerListVos")
                    val banners: ArrayList<BannerBean>? =
                        Gson().fromJson<ArrayList<BannerBean>>(
                            array,
                            object : TypeToken<ArrayList<BannerBean>>() {}.type
                        )
                    mBannerBeans.clear()
                    if (banners != null) {
                        mBannerBeans.addAll(banners)
                        // A null image becomes an empty string, so the URL list stays the same
                        // length as the bean list.
                        mBanners.addAll(banners.map { it.bannerImg ?: "" })
                    }
                    bannerAdapter.setDatas(mBanners)
                    bannerAdapter.notifyDataSetChanged()
                    mBanner.currentItem = 1
                    // 设置游戏列表
                    val skillArray = data.optJsonArray("skillShowListVo")
                    val skillBeans =
                        Gson().fromJson<ArrayList<SkillBean>>(
                            skillArray,
                            object : TypeToken<ArrayList<SkillBean>>() {}.type
                        )
                    // The row is cleared first so a repeated response rebuilds it instead of
                    // appending to it.
                    llGames.removeAllViews()
                    // Zero width with weight 1 splits the row evenly; four skills plus "more" give
                    // five equal columns, and two skills give three. One params object is shared
                    // by every item.
                    val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.weight = 1f
                    // orEmpty covers a missing or null array, and take(4) caps the server items so
                    // the "more" item always fits.
                    skillBeans.orEmpty().take(4)
                        .forEach { skill ->
                            getSkillItemView(skill.iconUrl, skill.name, View.OnClickListener {
                                goGameGodList(skill)
                            }).let {
                                llGames.addView(it, params)
                            }
                        }
                    getSkillItemView("res:///${R.mipmap.ic_play_more}", "更多", View.OnClickListener {
                        moreSkillList()
                    }).let {
                        llGames.addView(it, params)
                    }
                }

            })
    }

    private fun getSkillItemView(
        icon: String?,
        name: String?,
        onClickListener: View.OnClickListener
    ): View {
        // Passing llGames with attachToRoot false lets the inflater build LinearLayout params
        // while the caller adds the view with its own weighted params.
        val view = layoutInflater.inflate(R.layout.view_home_skill_item, llGames, false)
        view.imageView.setImageURI(icon)
        view.findViewById<TextView>(R.id.tvName).text = name
        view.setOnClickListener(onClickListener)
        return view
    }

    /**
     * 跳转游戏大神列表
     */
    private fun goGameGodList(skillBean: SkillBean) {
        // The whole SkillBean is passed under the "data" key.
        startActivity<GameGodListActivity>("data" to skillBean)
    }

    /**
     *  游戏列表
     */
    private fun moreSkillList() {
        startActivity<HomeMoreNewActivity>()
    }

    fun showGuideView2() {
        // Highlights the dynamic button with a 12-radius rounded cutout and shows the
        // component_frends layout above it.
        Curtain(activity)
            .with(dynamic)
            .withShape(dynamic, RoundShape(12f))
            .setTopView(R.layout.component_frends)

            .show()
    }

    fun showGuideView() {
        // The anchor is looked up through the host activity, so it is null when the fragment is
        // detached or the activity has no view with that id.
        val anchorView = activity?.findViewById<ImageView>(R.id.dynamic)
        val builder = GuideBuilder()
        // Alpha 150 out of 255 dims the rest of the screen partway.
        builder.setTargetView(anchorView)
            .setAlpha(150) //蒙层的透明度
            .setHighTargetCorner(20) //镂空区域的圆角的半径
            .setHighTargetPadding(10) //镂空区域的内边距
            .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() {
                    // Each toast uses the application context and is skipped when the fragment no
                    // longer has an activity.
                    activity?.let {
                        Toast.makeText(it.applicationContext, "显示", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onDismiss() {
                    activity?.let {
                        Toast.makeText(it.applicationContext, "消失", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })

        val guide = builder.createGuide()
        guide.show(activity)
    }

    // This list object is handed to bannerAdapter when it is built and to setDatas, so later
    // changes to it are shown after notifyDataSetChanged.
    private val mBanners = ArrayList<String>();
    private val mBannerBeans = ArrayList<BannerBean>();
    // Lazily built on first access, which happens in onFirstVisibleToUser before any response
    // arrives.
    private val bannerAdapter by lazy {
        MyBannerAdapter(mBanners, 690, 230)
    }
}
