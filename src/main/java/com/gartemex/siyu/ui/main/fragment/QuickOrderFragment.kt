/*
 * Hosts a tab strip and pager with one page per skill of the SkillType passed to instance. Skills
 * come from a SkillListViewModel scoped to the activity, so fragments in that activity share one
 * list. Each emission replaces mTitles with the skills of the matching type and refreshes the
 * pager. Each page is a QuickOrderGodListFragment for one skill.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.ui.main.viewmodel.SkillListViewModel
import com.gartemex.siyu.ui.mine.bean.SkillBean
import kotlinx.android.synthetic.main.fragment_quick_order.*

class QuickOrderFragment : BaseFragment() {
    companion object {
        fun instance(type: SkillType): Fragment {
            return QuickOrderFragment().apply {
                arguments = bundleOf("type" to type)
            }
        }
    }

    val mTitles = ArrayList<SkillBean>()
    private val mAdapter by lazy {
        object :
            FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) =
                QuickOrderGodListFragment.instance(mTitles[position])

            override fun getCount() = mTitles.size

            /**
             * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
             * so the pages track the new mTitles.
             */
            override fun getItemPosition(`object`: Any) = PagerAdapter.POSITION_NONE

            override fun getPageTitle(position: Int) = mTitles[position].name
        }
    }
    private val mViewModel by lazy {
        ViewModelProvider(activity!!)[SkillListViewModel::class.java]
    }
    private val type by lazy {
        arguments?.getSerializable("type") as SkillType
    }

    override fun onFirstVisibleToUser() {
        mViewModel.skills.observe(viewLifecycleOwner, {
            // Clearing first means a null emission leaves no tabs.
            mTitles.clear()
            it?.filter { it.type == type }
                ?.apply {
                    mTitles.addAll(this)
                }
            mAdapter.notifyDataSetChanged()
        })
        // setupWithViewPager creates the tabs from getPageTitle, that is, from the skill names.
        mViewPager.adapter = mAdapter
        mTabLayout.setupWithViewPager(mViewPager)
    }

    override fun contentViewId() = R.layout.fragment_quick_order
}
