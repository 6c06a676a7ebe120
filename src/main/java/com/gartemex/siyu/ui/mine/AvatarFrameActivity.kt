/*
 * Shows a two-tab ViewPager of AvatarFrameFragment pages above an AvatarView preview that combines
 * the logged-in user's avatar with a frame image URL. The preview starts with an empty frame URL
 * and redraws whenever the ornament held by the OrnamentViewModel scoped to this activity changes
 * to a non-null value. The toolbar's right button opens MyOrnamentActivity. Tab styling is swapped
 * by a selection listener that must be attached before the tabs are populated.
 */
package com.gartemex.siyu.ui.mine

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.fragment.AvatarFrameFragment
import com.gartemex.siyu.ui.mine.view_model.OrnamentViewModel
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.view.AvatarView
import com.google.android.material.tabs.TabLayout

/**
 * 头像框
 */
class AvatarFrameActivity : TitleActivity() {
    private val mViewModel by lazy {
        ViewModelProvider(this).get(OrnamentViewModel::class.java)
    }

    /**
     * The length of this array sets the page count and the offscreen limit, and each entry is the
     * title of the page at the same index.
     */
    val titles = arrayOf("等级特权", "爵位特权")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_frame)
        setTitle("头像框")
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_mine_top_2, 0)
        tv_right.setOnClickListener {
            startActivity<MyOrnamentActivity>()
        }
        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            // Removing the custom view makes a deselected tab fall back to its plain default text.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            // A selected tab gets its own inflated bold text view in colour color_33, copying the
            // tab's text.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val view = layoutInflater.inflate(R.layout.view_tab_text2, null)
                val textView: TextView = view.findViewById(R.id.tab)
                textView.text = tab?.text
                textView.setTextColor(ContextCompat.getColor(this@AvatarFrameActivity, R.color.color_33))
                textView.setTextSize(Typeface.BOLD, 16f)
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tab?.customView = view
            }
        })
        findViewById<ViewPager>(R.id.mViewPager).adapter = pagerAdapter
        // With the limit equal to the page count (two), both pages stay alive while swiping
        // instead of being destroyed and rebuilt.
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = titles.size

        findViewById<TabLayout>(R.id.mTabLayout).setupWithViewPager(findViewById(R.id.mViewPager))
        // Makes sure the first tab is the selected one after the adapter has populated the tabs.
        findViewById<TabLayout>(R.id.mTabLayout).selectTab(findViewById<TabLayout>(R.id.mTabLayout).getTabAt(0))
        mViewModel.ornament.observe(this, Observer {
            // A null ornament is ignored, so the preview keeps the last frame it showed.
            if (it != null) {
                refreshUI(it.resourcesUrl)
            }
        })
        // Draws the avatar before any ornament arrives, with an empty frame URL.
        refreshUI("")
    }

    private fun refreshUI(url: String?) {
        val loginUserInfo = getLoginUserInfo(this)
        // The user info may be null, in which case a null avatar is passed alongside the frame
        // URL.
        findViewById<AvatarView>(R.id.avatar).setImageURI(url, loginUserInfo?.avatar)
    }

    private val pagerAdapter by lazy {
        // Only the page currently shown is moved to the resumed state; the other page stays
        // started.
        object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // The page index becomes the fragment's argument: 0 for the first title and 1 for
                // the second.
                return AvatarFrameFragment.instance(position)
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

        }
    }
}
