/*
 * Shows a post's details in a bottom sheet with three swipeable tabs: comments, likes and rewards.
 * The DynamicBean passed under "data" supplies the three counts shown in the tab titles. The pager
 * adapter takes its page count from the titles list, so onViewCreated must fill titles before it
 * attaches the adapter and links the tab layout.
 */
package com.gartemex.siyu.ui.main.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.fragment.DynamicCommentListFragment
import com.gartemex.siyu.ui.main.fragment.DynamicPraiseListFragment
import com.gartemex.siyu.ui.main.fragment.DynamicRewardListFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.dialog_dynamic_detail.*

class DynamicDialog : BaseBottomSheetDialogFragment() {

    // Read lazily on first use; if the "data" argument is missing, the cast of null to a non-null
    // type throws.
    private val mDynamicBean by lazy {
        arguments?.getSerializable("data") as DynamicBean
    }

    // Each title is a fixed label followed by a count from the bean, for example the label plus 12
    // when discussNum is 12; its size sets the number of pages.
    private val titles = arrayListOf<String>()

    private val adapter by lazy {
        object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getPageTitle(position: Int): CharSequence? = titles[position]

            /**
             * Position 0 gives comments and 1 gives likes; any other position gives rewards. Every
             * child shares this dialog's own arguments bundle, so each list can read the same
             * "data" entry.
             */
            override fun getItem(position: Int): Fragment {
                val fragment = when (position) {
                    0 -> DynamicCommentListFragment()
                    1 -> DynamicPraiseListFragment()
                    else -> DynamicRewardListFragment()
                }
                fragment.arguments = arguments
                return fragment
            }

            override fun getCount(): Int = titles.size
        }
    }

    override fun layoutId(): Int = R.layout.dialog_dynamic_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            setCanceledOnTouchOutside(true)
            if (this is BottomSheetDialog) {
                // Converts 476 dp to pixels for the collapsed height; at density 3.0 that is 1428
                // px.
                behavior.peekHeight = (476 * this@DynamicDialog.context!!.resources.displayMetrics.density).toInt()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titles.addAll(arrayOf("评论${mDynamicBean.discussNum}", "点赞${mDynamicBean.giveNum}", "打赏${mDynamicBean.rewardNum}"))
        mViewPager.adapter = adapter
        // With three pages, a limit of 3 keeps every tab's fragment alive while the user swipes.
        mViewPager.offscreenPageLimit = 3
        mTabLayout.setupWithViewPager(mViewPager)
    }
}
