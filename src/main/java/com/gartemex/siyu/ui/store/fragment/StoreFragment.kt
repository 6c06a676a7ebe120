/*
 * Builds the store screen: a rounded image banner above a tab strip tied to a pager of store list
 * pages. All setup runs in onFirstVisibleToUser, which styles the banner and tabs, wires the
 * search and user-center buttons, attaches the pager adapter, and then fills the fixed category
 * list and requests banner data. The titles list feeds the pager adapter. mBanners and
 * mBannerBeans are parallel lists kept at the same index, so a click on banner n reads bean n. The
 * selected tab gets an inflated bold custom view, which is removed again when the tab is
 * unselected.
 */
package com.gartemex.siyu.ui.store.fragment

import android.content.Intent
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.screenWidth

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.BannerType
import com.gartemex.siyu.net.BannerUrlType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.adapter.MyBannerAdapter
import com.gartemex.siyu.ui.main.bean.BannerBean
import com.gartemex.siyu.ui.store.activity.StoreSearchActivity
import com.gartemex.siyu.ui.store.activity.StoreUserCenterActivity
import com.gartemex.siyu.ui.store.bean.StoreType
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getBannerDetail
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import kotlinx.android.synthetic.main.fragment_store.*

class StoreFragment : BaseFragment() {

    // Drives the pager: page count, page titles and each page's type argument are all read from
    // here, so it must be filled before the adapter is notified.
    internal val titles: ArrayList<StoreType> = arrayListOf()

    override fun contentViewId(): Int = R.layout.fragment_store

    private val pagerAdapter by lazy {
        // Only the visible page is resumed. The other pages stay created but are not resumed.
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // A null type is passed on as an empty string, the same value the first fixed
                // category uses.
                return StoreListFragment.instance(titles[position].type ?: "")
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position].name ?: ""
            }
        }
    }
    // Image URLs for the banner adapter, filled in the same order as mBannerBeans; a bean with no
    // image contributes an empty string so the indexes stay aligned.
    internal val mBanners = arrayListOf<String>()
    internal val mBannerBeans = arrayListOf<BannerBean>()

    private val bannerAdapter: MyBannerAdapter by lazy {
        MyBannerAdapter(mBanners, 690, 240)
    }

    override fun onFirstVisibleToUser() {
        // The corner radius is 10dp converted to pixels and truncated to an integer before it is
        // passed as a float.
        mBanner.setBannerRound2((10 * context!!.resources.displayMetrics.density).toInt().toFloat())
        // The height is the screen width minus 15dp margins on both sides, divided by 3.5. For
        // example, 1080px at density 3 gives (1080 − 90) / 3.5 = 282px. The requestLayout call
        // below applies it.
        mBanner.layoutParams.height =
            ((screenWidth() - (15 * context!!.resources.displayMetrics.density).toInt() * 2) / 3.5f).toInt()
        mBanner.indicator = CircleIndicator(context)
        mBanner.requestLayout()
        (mBanner as Banner<String, MyBannerAdapter>).setAdapter(bannerAdapter)
        mBanner.setOnBannerListener { _, position ->
            val bean = mBannerBeans[position]
            // Unpublished banners ignore clicks; others open a progress dialog and then load the
            // banner's detail by its showId.
            if (bean.urlType != BannerUrlType.UNPUBLISHED) {
                showDialog()
                getBannerDetail(bean.showId)
            }
        }

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Dropping the custom view returns the tab to its default text styling.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A new view is inflated on every selection, because the previous one is discarded
                // on unselect.
                val selectedTab = layoutInflater.inflate(R.layout.view_tab_text2, null)
                selectedTab.findViewById<TextView>(R.id.tvTitle).apply {
                    text = tab?.text
                    setTextColor(ContextCompat.getColor(context!!, R.color.color_33))
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
                tab?.customView = selectedTab
            }

        })

        tvSearch.setOnClickListener {
            val intent = Intent(context, StoreSearchActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
            startActivity(intent)
        }
        tvUserCenter.setOnClickListener {
            val intent = Intent(context, StoreUserCenterActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
            startActivity(intent)
        }

        // The adapter is set before setupWithViewPager so that the tabs are built from its page
        // titles and rebuilt when getData notifies it.
        mViewPager.adapter = pagerAdapter
        mTabLayout.setupWithViewPager(mViewPager)

        getData()
        getBanner()


    }


    /**
     * 获取数据
     */
    private fun getData() {
        titles.clear()
        titles.add(StoreType("推荐", ""))
        titles.add(StoreType("玩家声卡", "SOUND_CARD"))
        titles.add(StoreType("竞技用品", "COMPETITIVE_GOODS"))
        titles.add(StoreType("时尚生活", "FASHION_LIFE"))
        pagerAdapter.notifyDataSetChanged()
        // With four categories this keeps every page alive rather than recreating pages while
        // swiping.
        mViewPager.offscreenPageLimit = titles.size
        mTabLayout.selectTab(mTabLayout.getTabAt(0))
    }

    private fun getBanner() {
        Api.getBanner(BannerType.MALL).defaultScheduler().subscribe(object : RespSubscriber<ArrayList<BannerBean>>(this, null) {
            override fun onSuccess(resp: ArrayList<BannerBean>?, reqType: String?) {
                val list = resp
                // Both lists are cleared before the null check, so a null response leaves the
                // banner empty instead of showing stale items.
                mBannerBeans.clear()
                mBanners.clear()
                if (list != null) {
                    mBannerBeans.addAll(list)
                    mBanners.addAll(list.map {
                        it.bannerImg ?: ""
                    })
                }
                bannerAdapter.setDatas(mBanners)
                bannerAdapter.notifyDataSetChanged()
                mBanner.currentItem = 1

            }

            override fun showToast(): Boolean = true

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
    }

    private fun setStatusBar() {
        immersionBar.apply {
            titleBar(rlTitle)
            statusBarDarkFont(true)
        }.init()
    }


}
