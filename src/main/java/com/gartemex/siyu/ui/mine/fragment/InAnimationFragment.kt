/*
 * Shows entrance effects in two tabs, one for title effects and one for VIP effects, each backed
 * by an InAnimationArrayFragment page. When the fragment is first shown, it builds the tabs and
 * registers a listener that styles the selected tab. It also listens for a broadcast that switches
 * between all and owned effects, then loads the data. Each successful load rebuilds the page list,
 * broadcasts the first title effect (or null), and attaches the ViewPager to the tabs.
 */
package com.gartemex.siyu.ui.mine.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.AnimationDataBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.fragment_in_animation.*

/**
 * 入场特效
 *
 */
class InAnimationFragment : BaseFragment() {

    // The page count comes from avatarTitle, but pages come from fragmentList, so fragmentList
    // needs at least two entries before this adapter is attached. onSuccess adds both before
    // assigning it.
    private val pagerAdapter by lazy {
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return avatarTitle.size
            }

            override fun getPageTitle(position: Int): String? {
                return avatarTitle[position]
            }
        }
    }

    // Titles are in page order: index 0 is title effects and index 1 is VIP effects, matching the
    // order onSuccess adds fragments.
    var avatarTitle: MutableList<String> = mutableListOf("爵位入场特效", "VIP入场特效")

    var fragmentList = arrayListOf<androidx.fragment.app.Fragment>()

    override fun contentViewId(): Int {
        return R.layout.fragment_in_animation
    }

    override fun onFirstVisibleToUser() {
        avatarTitle.forEach {
            mTabLayout.addTab(mTabLayout.newTab().setText(it))
        }

        // Tab选中监听
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Removing the custom view returns the tab to TabLayout's default text rendering.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            @SuppressLint("InflateParams")
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The view is inflated with no parent because the tab owns it, which is why the
                // lint warning is suppressed.
                val root = layoutInflater.inflate(R.layout.view_tab_text3, null)
                val tv = root.findViewById<TextView>(R.id.tv)
                tv.text = tab?.text
                tv.setTextColor(Color.parseColor("#C600FF"))
                tv.textSize = 16f
                tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tab?.customView = root
            }
        })

        obBroadcast("com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE") { context, intent ->
            when(intent?.action) {
                "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE" -> {
                    // Only broadcasts tagged "inAnimation" apply here. A missing isSelectAll extra
                    // counts as true, so the query uses "0" (all).
                    if (intent?.getStringExtra("type") == "inAnimation") {
                        val isSelectAll = intent?.getBooleanExtra("isSelectAll", true) ?: true
                        queryAnimation(if (isSelectAll) "0" else "1")
                    }
                }
            }
        }
        // The initial load always asks for all effects.
        queryAnimation()
    }

    /**
     * 获取入场特效
     * ownType 0 全部   1  已拥有
     */
    private fun queryAnimation(ownType: String = "0") {
        Api.get().get("/user/decorateEffect/home/effect", mapOf(
            "userId" to loginUser(),
            "ownType" to ownType
        )).defaultScheduler().subscribe(object : RespSubscriber<AnimationDataBean>(this@InAnimationFragment, null) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(data: AnimationDataBean?, message: String?) {
                data?.let {
                    // The list is cleared first so that repeated loads, such as from the all/owned
                    // broadcast, do not stack pages.
                    fragmentList.clear()
                    fragmentList.add(InAnimationArrayFragment.instance(it.titleEffectList))
                    fragmentList.add(InAnimationArrayFragment.instance(it.vipEffectList))
                    // 默认选中第一个
                    if (!it.titleEffectList.isNullOrEmpty()) {
                        it.titleEffectList[0].isSelect = true
                        this@InAnimationFragment.sendLocalBroadcast("com.gartemex.siyu.action.DRESS_ANIMATION_SELECT_FIRST",
                            bundleOf("data" to it.titleEffectList[0]))
                    } else {
                        this@InAnimationFragment.sendLocalBroadcast("com.gartemex.siyu.action.DRESS_ANIMATION_SELECT_FIRST",
                            bundleOf("data" to null))
                    }
                    mViewPager.adapter = pagerAdapter
                    // A limit of 2 keeps both pages alive while switching.
                    mViewPager.offscreenPageLimit = 2
                    // setupWithViewPager replaces the manually added tabs with ones built from
                    // getPageTitle.
                    mTabLayout.setupWithViewPager(mViewPager)
                    // 设置默认选择tab
                    mTabLayout.selectTab(mTabLayout.getTabAt(0))
                }
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
            }
        })
    }
}
