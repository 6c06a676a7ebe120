/*
 * Shows the VIP and nobility pages in a ViewPager linked to a TabLayout. The titles array sets the
 * page count, the tab labels and the title of the help page. The selected tab gets a bold 18dp
 * custom text view, and each page selection swaps the root background. The question-mark button
 * opens a web page chosen by the current page.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.WebViewActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.mine.fragment.NobilityFragment
import com.gartemex.siyu.ui.mine.fragment.VipFragment
import com.gartemex.siyu.util.fillIntentArguments
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_vip_center.*

class VipCenterActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    // The order must match getItem: index 0 is VipFragment and every other index is
    // NobilityFragment.
    val titles = arrayOf("VIP", "爵位")

    private val adapter by lazy {
        // Behavior flag 1 resumes only the current fragment; the off-screen page stays at STARTED.
        object : FragmentStatePagerAdapter(supportFragmentManager, 1) {
            override fun getItem(position: Int): Fragment {
                return if (position == 0) VipFragment() else NobilityFragment()
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_center)

        immersionBar.titleBar(rlTitle)
            .transparentStatusBar()
            .init()

        tvBack.setOnClickListener { onBackPressed() }
        tvQMark.setOnClickListener {
            // Page 0 opens Api.HTML_URL + 9 titled "VIP"; page 1 opens Api.HTML_URL + 10 titled
            // "爵位".
            val index = if (mViewPager.currentItem == 0) 9 else 10
            val intent = Intent(this, WebViewActivity::class.java)
            fillIntentArguments(intent, arrayOf("url" to Api.HTML_URL + index, "title" to titles[mViewPager.currentItem]))
            startActivity(intent)
        }


        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view puts the tab back to its default text look.
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // A new TextView is inflated on every selection and replaces any earlier custom
                // view.
                val textView = layoutInflater.inflate(R.layout.view_tab_text, null) as TextView
                textView.text = tab?.text
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tab?.customView = textView

            }
        })

        mViewPager.adapter = adapter
        // With only two pages, a limit of 2 keeps both fragments alive.
        mViewPager.offscreenPageLimit = 2
        mTabLayout.setupWithViewPager(mViewPager)
        mViewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        if (position == 0) {
            llRoot.setBackgroundResource(R.mipmap.page_vip_bg)
        } else {
            llRoot.setBackgroundResource(R.mipmap.page_nobility_bg)
        }
    }


    override fun onDestroy() {
        // Unregistered before super so no page callback reaches a destroyed activity.
        mViewPager.removeOnPageChangeListener(this)
        super.onDestroy()
    }
}
