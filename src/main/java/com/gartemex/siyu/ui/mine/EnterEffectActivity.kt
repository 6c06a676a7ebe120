/*
 * Shows entry effects in a two-page pager, with a tab strip and a preview of the current ornament
 * above it. Each page is an EnterEffectFragment built from its page index, and each page title
 * comes from `titles`. The selected tab is drawn as an inflated bold 16dp custom view, which is
 * dropped again when the tab is unselected. The preview is driven by the `ornament` LiveData of
 * the activity-scoped OrnamentViewModel. The title bar's right button opens MyOrnamentActivity.
 */
package com.gartemex.siyu.ui.mine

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
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.ui.mine.fragment.EnterEffectFragment
import com.gartemex.siyu.ui.mine.view_model.OrnamentViewModel
import com.gartemex.siyu.util.startActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_enter_effect.*

class EnterEffectActivity : TitleActivity() {

    private val mViewModel by lazy {
        ViewModelProvider(this).get(OrnamentViewModel::class.java)
    }

    // Page count and tab labels both come from this array, so its order fixes which index each
    // EnterEffectFragment receives.
    val titles = arrayOf("等级特权", "爵位特权")

    private val pagerAdapter by lazy {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is moved to
        // the resumed state; the others stay started.
        object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(i: Int): Fragment {
                // Index 0 is the first title and index 1 the second, so each fragment tells its
                // category apart only by this number.
                return EnterEffectFragment.instance(i)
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
        setContentView(R.layout.activity_enter_effect)
        setTitle("入场特效")
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_mine_top_2, 0)
        tv_right.setOnClickListener {
            startActivity<MyOrnamentActivity>()
        }

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // Removing the custom view lets the tab fall back to its default text rendering,
                // so only one tab looks bold at a time.
                p0?.customView = null
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // A fresh view is inflated on every selection, so repeated switching builds a new
                // view each time instead of reusing one.
                val view = layoutInflater.inflate(R.layout.view_tab_text2, null)
                val textView = view.findViewById<TextView>(R.id.tv_tab)
                textView.text = p0?.text
                textView.setTextColor(ContextCompat.getColor(this@EnterEffectActivity, R.color.color_33))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                p0?.customView = view
            }
        })

        // The listener is registered before the pager is attached and tab 0 is selected, so the
        // initial selection also passes through the styling listener.
        mViewPager.adapter = pagerAdapter
        // Set to the page count (2), so both pages are kept alive while the user swipes between
        // them.
        mViewPager.offscreenPageLimit = titles.size
        mTabLayout.setupWithViewPager(mViewPager)
        mTabLayout.selectTab(mTabLayout.getTabAt(0))

        mViewModel.ornament.observe(this, Observer<OrnamentBean> {
            // Null emissions are ignored, leaving the previous preview on screen.
            it?.apply {
                effectView.update(this)
                effectBgView.setImageURI(backgroundUrl)
            }
        })
    }

}
