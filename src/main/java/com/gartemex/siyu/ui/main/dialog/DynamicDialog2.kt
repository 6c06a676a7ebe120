/*
 * Builds a bottom-sheet style dialog for one dynamic, with three tabbed pages for its comments,
 * likes and rewards. The caller creates it through init, which stores the dynamic under "data" and
 * sets the fragment manager and background. When the dialog needs its view, layoutView reads that
 * dynamic back, puts the counts into the tab titles and hands the same arguments to all three
 * pages.
 */
package com.gartemex.siyu.ui.main.dialog

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.dialog.tabPager
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.fragment.DynamicCommentListFragment
import com.gartemex.siyu.ui.main.fragment.DynamicPraiseListFragment
import com.gartemex.siyu.ui.main.fragment.DynamicRewardListFragment

/**
 * The comments / likes / rewards of a dynamic, as DynamicDialog shows them, in the builder-style
 * dialog the video detail page uses. Each page gets this dialog's "data" argument.
 */
class DynamicDialog2 : MyBaseLDialog<DynamicDialog2>() {

    companion object {
        /**
         * This is the only shown way to fill the "data" argument that layoutView later casts
         * without a null check.
         */
        fun init(fragmentManager: FragmentManager, dynamicBean: DynamicBean): DynamicDialog2 =
            DynamicDialog2().apply {
                arguments = bundleOf("data" to dynamicBean)
                setFragmentManager(fragmentManager)
                setBackgroundDrawableRes(R.drawable.all_shape_dialog_write_bg)
            }
    }

    /**
     * A layout resource of 0 means there is no XML layout, and the view comes from layoutView
     * instead.
     */
    override fun layoutRes(): Int = 0

    override fun layoutView(): View {
        // This is a non-null cast, so the dialog must be created through init or opening it fails.
        val bean = arguments?.getSerializable("data") as DynamicBean
        val pages = listOf(DynamicCommentListFragment(), DynamicPraiseListFragment(), DynamicRewardListFragment())
        // All three pages share this dialog's bundle, so each one finds the dynamic under "data".
        pages.forEach { it.arguments = arguments }
        // The titles join a label and a count; for example, discussNum 3 gives "评论3".
        return requireContext().tabPager(childFragmentManager,
            listOf("评论${bean.discussNum}", "点赞${bean.giveNum}", "打赏${bean.rewardNum}"), pages)
    }

    /**
     * The view is already complete from layoutView, so there is nothing to bind here.
     */
    override fun viewHandler(): MyViewHandlerListener = object : MyViewHandlerListener() {
        override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {}
    }
}
