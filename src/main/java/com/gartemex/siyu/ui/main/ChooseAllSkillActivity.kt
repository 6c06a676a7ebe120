/*
 * Shows four skill categories as tabs over a ViewPager, one ChooseSkillGridFragment page per
 * SkillType, with the selected tab drawn through a custom text view. onCreate sets the layout and
 * title, registers the tab listener, attaches the adapter, links the tabs to the pager, then shows
 * a dialog and asks the activity-scoped HomeMoreVM to load data.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.ui.main.fragment.ChooseSkillGridFragment
import com.gartemex.siyu.ui.main.viewmodel.HomeMoreVM
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_choose_all_skill.*

class ChooseAllSkillActivity : TitleActivity() {

    // The order of this array sets the page order and the tab order, and each entry's value
    // becomes its tab title.
    val titles = arrayOf(
        SkillType.MOBILE_GAMES,
        SkillType.COMPUTER_GAMES,
        SkillType.SONG,
        SkillType.ENTERTAINMENT
    )

    private val adapter by lazy {
        // With this behavior only the visible page reaches RESUMED, and the other pages stay
        // STARTED.
        object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                // Each position gets a new fragment for the matching SkillType; for example,
                // position 2 gets SkillType.SONG.
                return ChooseSkillGridFragment.instance(titles[position])
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position].value
            }
        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(this).get(HomeMoreVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_all_skill)
        setTitle("全部品类")
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Clearing the custom view makes the tab fall back to TabLayout's default text
            // rendering.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The view is inflated with a null parent, so its root layout params are dropped.
                val tagTextView =
                    layoutInflater.inflate(R.layout.view_tab_text, null) as TextView
                tagTextView.text = tab?.text
                tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                tagTextView.setTextColor(ContextCompat.getColor(mTabLayout.context, R.color.color_33))
                tab?.customView = tagTextView
            }
        })
        // The listener is registered before setupWithViewPager, which creates the tabs from
        // getPageTitle and selects one, so the initial tab can also receive the custom view.
        mViewPager.adapter = adapter
        // With four pages, a limit of 4 keeps every page alive, so the state adapter never has to
        // save and rebuild one.
        mViewPager.offscreenPageLimit = 4
        mTabLayout.setupWithViewPager(mViewPager)

        showDialog()
        mViewModel.loadData(this)

    }

}
