/*
 * Shows two tabs that share one ViewPager: RobOrderListFragment at position 0 and
 * DispatchOrderListFragment at position 1. The pager takes its pages and tab labels from mAdapter
 * and mTitles, and opens on the page given by the "current" intent extra. The title-bar button
 * opens the explanation web page.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.mine.fragment.DispatchOrderListFragment
import com.gartemex.siyu.ui.mine.fragment.RobOrderListFragment
import com.gartemex.siyu.util.getColorRes
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.tintDrawable
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_rob_dispatch_center.*

/**
 * 抢/派单中心
 */
class RobDispatchCenterActivity : TitleActivity() {

    private val mTitles = arrayOf("抢单", "派单")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rob_dispatch_center)
        setTitle("抢/派单中心")
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_fq_white, 0)
        // Index 2 of compoundDrawables is the right-side icon set on the line above, so this tint
        // applies to that icon.
        tv_right.compoundDrawables[2].tintDrawable(getColorRes(R.color.color_33))
        tv_right.setOnClickListener {
            startActivity<WebViewActivity>("url" to "${Api.HTML_URL}14", "title" to "抢派单说明")
        }
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view brings back the default label, so only the selected tab
                // shows the inflated TextView.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val view = layoutInflater.inflate(R.layout.view_tab_dot_text, null) as TextView
                view.text = tab?.text
                tab?.customView = view
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        mViewPager.offscreenPageLimit = mTitles.size
        mViewPager.adapter = mAdapter
        // Runs before setupWithViewPager, so the tab row is built with the starting page already
        // chosen.
        mViewPager.setCurrentItem(current, false)
        mTabLayout.setupWithViewPager(mViewPager)
    }

    private val mAdapter by lazy {
        object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment =
                when (position) {
                    0 -> {
                        RobOrderListFragment()
                    }
                    else -> DispatchOrderListFragment()
                }

            override fun getCount(): Int = mTitles.size

            override fun getPageTitle(position: Int): CharSequence? = mTitles[position]

        }
    }

    private val current: Int by lazy {
        // Read once on first use; with no extra, the first (抢单) tab is shown.
        intent.getIntExtra("current", 0)
    }
}
