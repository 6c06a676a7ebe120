/*
 * Hosts two pages of RankListFragment, daily and weekly, for one rank type in a ViewPager2, kept
 * in step with two radio buttons. Checking a button moves the pager, and selecting a page sets the
 * matching button. The rank type comes from the arguments and is passed on unchanged to each page.
 */
package com.gartemex.siyu.ui.main.fragment

import android.view.View
import android.widget.RadioButton
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RankType

/**
 *  @描述:     房间页-排行榜
 */
class RankPageFragment : BaseFragment() {
    companion object {
        fun instance(type: RankType): Fragment {
            return RankPageFragment().apply {
                arguments = bundleOf("rankType" to type)
            }
        }
    }

    /**
     * The array index equals the page position, so "DAY" is page 0, which matches rbDay, and
     * "WEEK" is page 1, which matches rbWeek.
     */
    internal val mFilterTypes = arrayOf(
        "DAY",
        "WEEK"
    )

    private val pagerAdapter by lazy {
        object : FragmentStateAdapter(this@RankPageFragment) {
            override fun createFragment(position: Int): Fragment {
                // No roomId is passed, so the list sends none. A null rankType makes the list fall
                // back to fortune.
                return RankListFragment.instance(rankType, mFilterTypes[position])
            }

            /**
             * This count must not exceed the size of mFilterTypes, or createFragment will index
             * past the end of the array.
             */
            override fun getItemCount() = 2
        }
    }

    /**
     * This is null when the argument is missing or is not a RankType.
     */
    internal val rankType: RankType? by lazy {
        val type = arguments?.getSerializable("rankType")
        type as? RankType
    }

    override fun contentViewId() = R.layout.fragment_rank_page

    override fun onFirstVisibleToUser() {
        requireView().findViewById<RadioButton>(R.id.rbDay).setOnCheckedChangeListener { _, b ->
            if (b) {
                requireView().findViewById<ViewPager2>(R.id.mViewPager).currentItem = 0
            }
        }

        requireView().findViewById<RadioButton>(R.id.rbWeek).setOnCheckedChangeListener { _, b ->
            if (b) {
                requireView().findViewById<ViewPager2>(R.id.mViewPager).currentItem = 1
            }
        }

        // ViewPager2's first child is its internal RecyclerView, and turning off its overscroll
        // removes the edge glow.
        if (requireView().findViewById<ViewPager2>(R.id.mViewPager).getChildAt(0) is RecyclerView) {
            val child = requireView().findViewById<ViewPager2>(R.id.mViewPager).getChildAt(0)
            child.overScrollMode = View.OVER_SCROLL_NEVER
        }

        requireView().findViewById<ViewPager2>(R.id.mViewPager).apply {
            // A limit of 2 keeps both pages loaded, so switching tabs does not rebuild a list.
            offscreenPageLimit = 2
            adapter = pagerAdapter
        }

        // Setting a button to the state it already has fires no change listener, so the two-way
        // sync stops after one round.
        requireView().findViewById<ViewPager2>(R.id.mViewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().findViewById<RadioButton>(R.id.rbDay).isChecked = position == 0
                requireView().findViewById<RadioButton>(R.id.rbWeek).isChecked = position == 1
            }
        })
    }
}
