/*
 * Shows two decoration pages, avatar frames and entry effects, in a ViewPager that is linked to a
 * TabLayout. The tab listener gives the selected tab a bold, larger custom view and strips that
 * view again when the tab loses selection. The listener is registered before the tabs are built
 * from the adapter, and tab 0 is selected explicitly at the end of onCreate.
 */
package com.gartemex.siyu.ui.mine

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.fragment.MyAvatarFrameFragment
import com.gartemex.siyu.ui.mine.fragment.MyEnterEffectFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_my_ornament.*
import kotlinx.android.synthetic.main.view_tab_text2.view.*

/**
 * 我的装扮
 */
class MyOrnamentActivity : TitleActivity() {

    val titles = arrayOf("头像框", "入场特效")

    private val pagerAdapter by lazy {
        object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // Position 0 gives the avatar frame page and any other position gives the entry
                // effect page, and getCount limits positions to the two titles.
                return if (position == 0) MyAvatarFrameFragment() else MyEnterEffectFragment()
            }

            override fun getCount(): Int = titles.size

            override fun getPageTitle(position: Int): String {
                return titles[position]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_ornament)

        setTitle("我的装扮")

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view returns the tab to its default label rendering, so only
                // the selected tab keeps the bold style.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The view is inflated without a parent, and the tab's own text is copied into it,
                // so the label stays the same while the styling changes.
                val view = layoutInflater.inflate(R.layout.view_tab_text2, null)
                view.tvText1.text = tab?.text
                view.tvText1.setTextColor(ContextCompat.getColor(this@MyOrnamentActivity, R.color.color_33))
                view.tvText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                view.tvText1.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tab?.customView = view
            }
        })

        mViewPager.adapter = pagerAdapter
        // The limit equals the page count of 2, so both pages stay alive once they are created.
        mViewPager.offscreenPageLimit = titles.size
        // setupWithViewPager builds tabs from the adapter's page titles, so the adapter must be
        // set before this call.
        mTabLayout.setupWithViewPager(mViewPager)
        mTabLayout.selectTab(mTabLayout.getTabAt(0))
    }
}
