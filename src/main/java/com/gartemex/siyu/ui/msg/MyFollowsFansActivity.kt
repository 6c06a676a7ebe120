/*
 * Hosts two pager tabs, followed users and fans, whose labels include counts taken from the stored
 * login user info. The tab listener puts a bold 18dp custom view on the selected tab and removes
 * it when the tab is deselected. The pager opens on the page given by the "type" extra, and the
 * add button launches AddFriendActivity with RelationType.ALL.
 */
package com.gartemex.siyu.ui.msg

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RelationType
import com.gartemex.siyu.ui.msg.fragment.MyFansFragment
import com.gartemex.siyu.ui.msg.fragment.MyFollowsFragment
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.startActivityForResult
import com.google.android.material.tabs.TabLayout

class MyFollowsFansActivity : BaseActivity() {
    /**
     * Its size sets the page count, and indexes 0 and 1 must match the fragment order in getItem.
     */
    val titles = arrayOf("关注", "粉丝")
    private val adapter by lazy {
        // Only the visible fragment reaches the resumed state; the other one is held at started.
        object : FragmentStatePagerAdapter(
            supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {

            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> MyFollowsFragment()
                    else -> MyFansFragment()
                }
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence =
                when (position) {
                    // Counts are read from getLoginUserInfo whenever the titles are requested, and
                    // "0" is used when the user info or the count is null.
                    0 -> "${titles[position]}(${getLoginUserInfo()?.followNum ?: "0"})"
                    else -> "${titles[position]}(${getLoginUserInfo()?.fansNum ?: "0"})"
                }
        }
    }
    private val type by lazy {
        // Defaults to 0, the follows page.
        intent.getIntExtra("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_follows_fans)
        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.addBtn).setOnClickListener {
            startActivityForResult<AddFriendActivity>(
                0,
                "type" to RelationType.ALL
            )
        }
        // Registered before setupWithViewPager, so the tab selected while the tabs are built also
        // gets the custom view.
        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(

            object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Clearing customView lets the tab fall back to its default text style.
                    tab?.customView = null
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val view =
                        layoutInflater.inflate(R.layout.view_tab_text, null) as TextView
                    view.text = tab?.text
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    view.setTextColor(
                        ContextCompat.getColor(
                            findViewById<TabLayout>(R.id.mTabLayout).context,
                            R.color.color_33
                        )
                    )
                    view.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    tab?.customView = view
                }
            })
        findViewById<ViewPager>(R.id.mViewPager).adapter = adapter
        // A limit of 2 covers both pages, so neither fragment is destroyed when switching between
        // them.
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 2
        // Builds the tabs from the adapter's page titles, so it must run after the adapter is set.
        findViewById<TabLayout>(R.id.mTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))
        // Ignores values at or above titles.size; type 1 opens the fans page, while type 5 keeps
        // page 0.
        if (type < titles.size) {
            findViewById<ViewPager>(R.id.mViewPager).currentItem = type
        }
    }
}
