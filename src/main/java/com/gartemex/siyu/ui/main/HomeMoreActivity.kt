/*
 * Shows four skill categories as tabs over a view pager, each page a SkillGridFragment built for
 * one SkillType. `titles` alone sets the page count, the page order and the tab labels. A
 * tab-selection listener gives the selected tab a bold 16dp custom view and removes it again on
 * unselect. HomeMoreVM supplies an online count, which is shown once its LiveData emits after
 * loadData is started.
 */
package com.gartemex.siyu.ui.main

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.ui.main.fragment.SkillGridFragment
import com.gartemex.siyu.ui.main.viewmodel.HomeMoreVM
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_home_more.*

class HomeMoreActivity : TitleActivity() {

    // getItem, getCount and getPageTitle all index this array, so reordering it reorders both the
    // pages and the tabs.
    private val titles = arrayOf(
        SkillType.MOBILE_GAMES,
        SkillType.COMPUTER_GAMES,
        SkillType.SONG,
        SkillType.ENTERTAINMENT
    )

    private val adapter by lazy {
        object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return SkillGridFragment.instance(titles[position])
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position].value
            }

        }
    }

    private val mViewModel by lazy { ViewModelProvider(this).get(HomeMoreVM::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_more)
        title = "更多"
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Clearing the custom view makes the tab fall back to its default text rendering.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Inflated with no parent, so the layout's root layout params are ignored.
                val view = layoutInflater.inflate(R.layout.view_tab_text2, null)
                val textView = view.findViewById<TextView>(R.id.mTabText)
                textView.text = tab?.text
                textView.setTextColor(ContextCompat.getColor(this@HomeMoreActivity, R.color.color_33))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tab?.customView = view
            }

        })
        mViewPager.adapter = adapter
        // With four pages, a limit of 4 (at least 3 is needed) keeps every page alive once
        // created.
        mViewPager.offscreenPageLimit = 4
        // Builds the tabs from getPageTitle; the selection listener is registered beforehand so it
        // is in place when the tabs are created.
        mTabLayout.setupWithViewPager(mViewPager)
        rlQuickOrder.setOnClickListener {

        }

        // Observed with the activity as lifecycle owner; a value of 12 shows "12在线".
        mViewModel.onlineCount.observe(this, Observer {
            tvOnlineCount.text = "${it}在线"
        })
        showDialog()
        mViewModel.loadData(this)
    }
}
