/*
 * Shows two ranking pages, like and fortune, under a styled tab bar over a scaled background
 * image. The selected tab gets a larger white custom text view, which is removed again when it is
 * deselected. After layout, the "inType" intent extra picks which page opens first.
 */
package com.gartemex.siyu.ui.main

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.screenWidth
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RankType
import com.gartemex.siyu.ui.main.fragment.RankPageFragment
import com.gartemex.siyu.util.tintDrawable
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_rank_list.*

class RankListActivity : BaseActivity() {

    val titles = arrayOf(RankType.like, RankType.fortune)

    // This is read lazily from the launching intent and is null when the extra is absent.
    private val inType:String? by lazy {
        intent.getStringExtra("inType")
    }


    private val pagerAdapter by lazy {
        object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = RankPageFragment.instance(titles[position])

            override fun getCount() = titles.size

            override fun getPageTitle(position: Int) = titles[position].value
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank_list)

        immersionBar
                .titleBar(rlTitle)
                .statusBarDarkFont(false)
                .init()

        tvBack.setOnClickListener { onBackPressed() }
        // Only the left compound drawable is tinted, and this assumes one is set.
        tvBack.compoundDrawables[0].tintDrawable(Color.WHITE)

        // The height is derived from the screen width, so a width of 1080 px gives 1080 /
        // 0.5622189 ≈ 1920.96, which truncates to 1920.
        imageBg.layoutParams.height = (screenWidth() / 0.5622189f).toInt()
        imageBg.requestLayout()

        mTabLayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view returns a deselected tab to its default text style.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val textView = layoutInflater.inflate(R.layout.view_tab_text, null) as TextView
                textView.text = tab?.text
                textView.setTextColor(ContextCompat.getColor(this@RankListActivity,R.color.white))
                // The 18sp size is given in scaled pixels, so it follows the user's font scale.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
                tab?.customView = textView
            }
        })

        // A limit of 2 covers both pages, so neither fragment is destroyed when swiping between
        // them.
        mViewPager.offscreenPageLimit = 2
        mViewPager.adapter = pagerAdapter
        mTabLayout.setupWithViewPager(mViewPager)

        // This is posted so the page switch runs after the pager has been laid out. "rich" selects
        // index 1 (fortune), and any other value, including null, selects index 0 (like).
        mViewPager.post{
            if (inType == "rich"){
                mViewPager.currentItem = 1
            }else{
                mViewPager.currentItem = 0
            }
        }
    }
}
