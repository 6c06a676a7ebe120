/*
 * Shows four skill categories as tabs over a ViewPager, with one ChooseSkillGridFragment page per
 * category. The fragment gets the enum's name while the tab shows its value. The selected tab is
 * given a custom 16sp text view, which is removed again when the tab is unselected.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.ui.mine.fragment.ChooseSkillGridFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_choose_game.*

class ChooseSkillActivity : TitleActivity() {

    // Array order sets both page order and tab order, and its size is the page count.
    val titles =
        arrayOf(SkillType.MOBILE_GAMES, SkillType.COMPUTER_GAMES, SkillType.SONG, SkillType.ENTERTAINMENT)

    private val adapter by lazy {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state.
        object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return ChooseSkillGridFragment.instance(titles[position].name)
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position].value
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_game)
        setTitle("选择技能")
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view puts the tab back to its default text style.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The view is inflated without a parent and styled here, then attached as the
                // tab's custom view.
                val tabTextView = layoutInflater.inflate(R.layout.view_tab_text, null) as TextView
                tabTextView.text = tab?.text
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                tabTextView.setTextColor(ContextCompat.getColor(mTabLayout.context, R.color.color_33))
                tab?.customView = tabTextView

            }
        })
        mViewPager.adapter = adapter
        // A limit of 4 is more than the other three pages need, so all four fragments stay created
        // while the user swipes.
        mViewPager.offscreenPageLimit = 4
        mTabLayout.setupWithViewPager(mViewPager)
    }

}
