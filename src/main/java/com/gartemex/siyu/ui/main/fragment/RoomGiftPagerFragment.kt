/*
 * Splits the gift list held in an activity-scoped RoomGiftViewModel into pages of COUNT gifts and
 * shows them in a ViewPager, one GiftGridFragment per page, with a row of indicator bars for the
 * current page. The adapter is attached in onViewCreated, but data arrives only after
 * onFirstVisibleToUser starts observing mGifts. Each emission refills mGiftBeans, filtered by
 * mGiftType when one is set, then refreshes the adapter and rebuilds the indicators.
 * onPageSelected then moves the selected bar as the user swipes.
 */
package com.gartemex.siyu.ui.main.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.net.GiftShowType
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel

class RoomGiftPagerFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    companion object {
        const val COUNT = 8
        /**
         * Stores the type under the "giftType" argument key, which mGiftType reads back.
         */
        fun instance(type: GiftType): Fragment {
            return RoomGiftPagerFragment().apply {
                arguments = bundleOf("giftType" to type)
            }
        }
    }

    private val mAdapter by lazy {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed and the
        // other page fragments stay started.
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // A page covers indices position*COUNT until (position+1)*COUNT, with the end
                // clamped to the list size. With 19 gifts, page 2 spans 16 until 24, which is cut
                // to 19, so that page holds 3 gifts.
                val endIndex = (position + 1) * COUNT
                val endIndex2 = if (endIndex >= mGiftBeans.size) mGiftBeans.size else endIndex
                val fromIndex = position * COUNT
                // The show type is read from a "type" argument and falls back to ROOM when that
                // argument is absent. The sublist is copied into a new ArrayList before it is
                // handed to the page.
                return GiftGridFragment.instance(
                    position,
                    arguments?.getSerializable("type") as? GiftShowType ?: GiftShowType.ROOM,
                    mGiftType,
                    ArrayList(mGiftBeans.subList(fromIndex, endIndex2))
                )
            }

            override fun getCount(): Int {
                // Ceiling division: 16 gifts give 2 pages, 19 give 3, and an empty list gives 0
                // pages.
                return if (mGiftBeans.size % COUNT == 0) {
                    mGiftBeans.size / COUNT
                } else {
                    mGiftBeans.size / COUNT + 1
                }
            }
        }
    }

    /**
     * Scoped to the activity, so every fragment of that activity that obtains RoomGiftViewModel
     * sees the same mGifts data.
     */
    private val giftViewModel: RoomGiftViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        ).get(RoomGiftViewModel::class.java)
    }

    /**
     * Null when no "giftType" argument is present. In that case no filtering is applied and
     * initIndicator uses the dynamic indicator drawable.
     */
    internal val mGiftType: GiftType? by lazy {
        arguments?.getSerializable("giftType") as? GiftType
    }

    override fun contentViewId(): Int = R.layout.fragment_gift_pager_view

    override fun onFirstVisibleToUser() {
        // Observation starts only on first visibility, so the pager stays empty until then. The
        // fragment itself is the lifecycle owner.
        giftViewModel.mGifts.observe(this@RoomGiftPagerFragment) {
            mGiftBeans.clear()
            mGiftBeans.addAll(
                if (mGiftType == null) it else {
                    // Keeps gifts whose type string equals the name of the enum constant.
                    it.filter { it.type == mGiftType!!.name }
                }
            )
            mAdapter.notifyDataSetChanged()
            // Setting the limit to the page count keeps every page alive off screen once it has
            // been created.
            view!!.findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = mAdapter.count
            // Indicators are rebuilt on every emission, so the number of bars follows the new page
            // count.
            initIndicator()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        requireView().findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    private val mGiftBeans = arrayListOf<GiftBean>()

    private fun initIndicator() {
        requireView().findViewById<LinearLayout>(R.id.llIndicator).removeAllViews()
        for (i in 0 until mAdapter.count) {
            val view = View(context)
            // 13dp x 3dp bar, wrap_content when no context is attached
            view.layoutParams = LinearLayout.LayoutParams(
                context?.let { (13 * it.resources.displayMetrics.density).toInt() }
                    ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                context?.let { (3 * it.resources.displayMetrics.density).toInt() }
                    ?: ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (mGiftType != null) {
                view.setBackgroundResource(R.drawable.selector_gift_indicator)
            } else {
                view.setBackgroundResource(R.drawable.selector_dynamic_gift_indicator)
            }
            // Only the first bar starts out selected.
            if (i == 0) {
                view.isSelected = true
            }
            requireView().findViewById<LinearLayout>(R.id.llIndicator).addView(view)
        }
    }

    override fun onPageSelected(position: Int) {
        requireView().findViewById<LinearLayout>(R.id.llIndicator).apply {
            for (i in 0 until childCount) {
                getChildAt(i).apply {
                    // Selects the bar at the new position and clears all the others.
                    isSelected = i == position
                }
            }
        }
    }

    override fun onDestroyView() {
        // Runs before super so that requireView can still reach the view.
        requireView().findViewById<ViewPager>(R.id.mViewPager).removeOnPageChangeListener(this)
        super.onDestroyView()
    }
}
