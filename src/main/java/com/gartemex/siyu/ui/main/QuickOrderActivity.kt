/*
 * Shows quick-order skill categories as swipeable tabs, with one QuickOrderFragment per category.
 * A toolbar button opens ConfirmQuickOrderActivity for a result with request code 0, and another
 * closes the screen. The shared SkillListViewModel starts loading once the pager and tabs are
 * wired.
 */
package com.gartemex.siyu.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.BaseActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.ui.main.fragment.QuickOrderFragment
import com.gartemex.siyu.ui.main.viewmodel.SkillListViewModel
import com.gartemex.siyu.util.fillIntentArguments
import kotlinx.android.synthetic.main.activity_quick_order.*

class QuickOrderActivity : BaseActivity() {

    // The array order sets the tab order, and each pager position is used as an index into it.
    val titles = arrayOf(SkillType.MOBILE_GAMES,SkillType.COMPUTER_GAMES,SkillType.SONG,SkillType.ENTERTAINMENT)

    private val mAdapter by lazy {
        // This lifecycle flag lets only the visible page reach the resumed state, while the other
        // pages stay started.
        object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = QuickOrderFragment.instance(titles[position])
            override fun getCount() = titles.size

            override fun getPageTitle(position: Int) = titles[position].value
        }
    }

    private val mViewModel: SkillListViewModel by lazy {
        ViewModelProvider(this).get(SkillListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_order)

        tvBack.setOnClickListener {
            finish()
        }

        tvOrder.setOnClickListener {
            val intent = Intent(this, ConfirmQuickOrderActivity::class.java)
            // An empty array is passed, so this launch carries no extra arguments.
            intent.fillIntentArguments(arrayOf())
            startActivityForResult(intent, 0)
        }

        mViewPager.adapter = mAdapter

        // This must follow the adapter assignment because the tabs take their labels from
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager)


        mViewModel.loadData(this)


    }


}
