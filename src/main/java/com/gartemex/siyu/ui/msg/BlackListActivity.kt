/*
 * Shows a tabbed pager whose pages and tab labels both come from the titles array, with an add
 * button that opens AddFriendActivity for a result. The adapter builds each page's fragment by
 * position, and the same titles list supplies the page count and labels. The selected tab is drawn
 * through a custom bold 18dp text view, which is removed when the tab loses selection. After the
 * pager and tabs are linked, the optional "type" extra picks the starting page if it falls inside
 * the title range.
 */
package com.gartemex.siyu.ui.msg

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.kt.baselib.activity.BaseActivity

import com.gartemex.siyu.R
import com.gartemex.siyu.net.RelationType
import com.gartemex.siyu.ui.msg.fragment.BlackListFragment
import com.gartemex.siyu.ui.msg.fragment.MyFansFragment
import com.gartemex.siyu.util.startActivityForResult
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_black_list.*

class BlackListActivity : BaseActivity() {

    // Created lazily, so it is first built when onCreate assigns it to the pager; only the visible
    // fragment is resumed, and the others stay at a lower lifecycle state.
    private val adapter by lazy {
        object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        BlackListFragment()
                    }
                    else -> {
                        MyFansFragment()
                    }
                }
            }

            /**
             * Tying the count to titles keeps the number of pages and tabs the same.
             */
            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        tvBack.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.addBtn).setOnClickListener {
            startActivityForResult<AddFriendActivity>(0, "type" to RelationType.ALL)
        }
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Clearing the custom view lets the tab fall back to its default label styling.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val inflater = layoutInflater
                val textView = inflater.inflate(R.layout.view_tab_text, null) as TextView
                textView.text = tab?.text
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                textView.setTextColor(ContextCompat.getColor(mTabLayout.context, R.color.color_33))
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                // Replaces the default label only while the tab is selected; onTabUnselected
                // undoes it.
                tab?.customView = textView

            }
        })
        mViewPager.adapter = adapter
        mViewPager.offscreenPageLimit = 2
        // Must run after the adapter is set, since the tabs are created from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager)
        // Guards the index: with one title, type 0 selects page 0, while type 1 is ignored and the
        // pager stays on its first page.
        if (type < titles.size) {
            mViewPager.currentItem = type
        }
    }

    // Initialised when the activity is constructed, so it is filled before onCreate first reads it
    // through the adapter.
    val titles = arrayOf("黑名单")

    // Read once from the launching intent; defaults to page 0 when absent.
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }
}
