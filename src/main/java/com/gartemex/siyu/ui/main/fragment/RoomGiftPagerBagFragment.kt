/*
 * Shows the room's bag gifts as swipeable pages of eight, with a row of dots marking the current
 * page. On first visibility it asks the activity-scoped RoomGiftViewModel to load bag gifts and
 * observes mGiftBags. Each emission refills mGiftBeans, filtered by the GiftType argument when one
 * is given, then refreshes the pager adapter and rebuilds the dots. The adapter slices mGiftBeans
 * into page lists for GiftGridBgFragment.
 */
package com.gartemex.siyu.ui.main.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.net.GiftShowType
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.ui.im.view_model.RoomGiftViewModel
import kotlinx.android.synthetic.main.fragment_gift_pager_view.*

/**礼物包分页展示
 */
class RoomGiftPagerBagFragment : BaseFragment(), ViewPager.OnPageChangeListener {

    companion object {
        /**创建礼物包分页Fragment
         * @param type    礼物类型
         * */
        fun instance(type: GiftType): Fragment =
            RoomGiftPagerBagFragment().apply {
                arguments = bundleOf("giftType" to type)
            }

        /**
         * Gifts per page; the page count and each page's slice bounds derive from it.
         */
        const val COUNT = 8
    }

    internal val mGiftBeans = arrayListOf<GiftBean>()

    private val mAdapter by lazy {
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // Page bounds are position*8 up to min((position+1)*8, size); with 17 gifts, page
                // 2 gets subList(16, 17). The slice is copied so the page keeps no view into
                // mGiftBeans, which is cleared on each refresh.
                var end = (position + 1) * COUNT
                end = if (end < mGiftBeans.size) end else mGiftBeans.size
                val list = mGiftBeans.subList(position * COUNT, end)
                return GiftGridBgFragment.instance(
                    position,
                    arguments?.getSerializable("type") as GiftShowType,
                    mGiftType,
                    ArrayList(list)
                )
            }

            override fun getCount(): Int {
                // Ceiling division: 16 gifts give 2 pages, 17 give 3, an empty list gives 0.
                return if (mGiftBeans.size % COUNT == 0) mGiftBeans.size / COUNT else mGiftBeans.size / COUNT + 1
            }
        }
    }

    // Scoped to the activity, so fragments of the same activity share this instance and its loaded
    // data.
    private val giftViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        ).get(RoomGiftViewModel::class.java)
    }

    private val mGiftType by lazy { arguments?.getSerializable("giftType") as? GiftType }

    override fun contentViewId() = R.layout.fragment_gift_pager_view

    override fun onFirstVisibleToUser() {
        giftViewModel.getBagGifts(this)
        giftViewModel.mGiftBags.observe(this, Observer {
            mGiftBeans.clear()
            // With a gift type, keeps beans whose type equals the enum's name; without one, keeps
            // all; a null emission leaves the list empty.
            it?.run { if (mGiftType != null) filter { bean -> bean.type == mGiftType!!.name } else this }
                ?.let { list -> mGiftBeans.addAll(list) }
            mAdapter.notifyDataSetChanged()
            // Keeps every page alive, so swiping never recreates a grid.
            mViewPager.offscreenPageLimit = mAdapter.count
            initIndicator()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewPager.adapter = mAdapter
        mViewPager.addOnPageChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()

    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /** 创建指示器*/
    private fun initIndicator() {
        // The observer can fire repeatedly, so old dots are removed before one dot per page is
        // added.
        llIndicator.removeAllViews()
        for (index in 0 until mAdapter.count) {
            val indicator = View(context)
            // 13 by 3 dp in pixels; at density 3.0 that is 39 by 9 px.
            indicator.layoutParams = LinearLayout.LayoutParams(
                if (context != null)
                    (13 * context!!.resources.displayMetrics.density).toInt() else
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                if (context != null)
                    (3 * context!!.resources.displayMetrics.density).toInt() else
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (mGiftType != null)
                indicator.setBackgroundResource(R.drawable.selector_gift_indicator) else
                indicator.setBackgroundResource(R.drawable.selector_dynamic_gift_indicator)
            if (index == 0) {
                indicator.isSelected = true
            }
            llIndicator.addView(indicator)
        }
    }

    override fun onPageSelected(position: Int) {
        val childCount = llIndicator.childCount
        for (i in 0 until childCount) {
            val view = llIndicator.getChildAt(i)
            // Dot index matches page index because initIndicator adds one dot per page in order.
            view.isSelected = i == position
        }
    }

    override fun onDestroyView() {
        // Detached first, so no page callback reaches a destroyed llIndicator.
        mViewPager.removeOnPageChangeListener(this)
        super.onDestroyView()
    }

}
