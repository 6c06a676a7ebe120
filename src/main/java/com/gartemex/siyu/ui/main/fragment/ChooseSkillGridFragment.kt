/*
 * Shows the skills of one type in a four-column grid and returns the tapped skill to whoever
 * started the host activity. The skill list comes from a HomeMoreVM scoped to the host activity,
 * so sibling fragments share one loaded list, and each fragment filters it by the type passed
 * through instance().
 */
package com.gartemex.siyu.ui.main.fragment

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.ui.main.viewmodel.HomeMoreVM
import com.gartemex.siyu.ui.mine.adapter.GameItemAdapter
import com.gartemex.siyu.ui.mine.bean.SkillBean
import kotlinx.android.synthetic.main.fragment_skill_grid.*

class ChooseSkillGridFragment : BaseFragment() {

    private val mGames = ArrayList<SkillBean>()
    private val adapter: GameItemAdapter by lazy { GameItemAdapter(mGames, false) }
    private val type: SkillType by lazy { arguments?.getSerializable("type") as SkillType }

    // Uses the host activity as the scope, so every fragment reads the same mAllSkill data.
    private val mViewModel: HomeMoreVM by lazy { ViewModelProvider(activity!!).get(HomeMoreVM::class.java) }

    override fun contentViewId(): Int = R.layout.fragment_skill_grid

    override fun onFirstVisibleToUser() {
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(context, 4)
        mRecyclerView.adapter = adapter

        // Tapping an item puts that SkillBean under "data" with RESULT_OK and finishes the
        // activity.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = mGames[position]
            val intent = Intent()
            intent.putExtra("data", bean)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

        // Each emission rebuilds the list: it is cleared, then refilled with only the skills of
        // this type, and a null value leaves the grid empty.
        mViewModel.mAllSkill.observe(viewLifecycleOwner, Observer {
            mGames.clear()
            it?.let { mGames.addAll(it.filter { it.type == type }) }
            adapter.notifyDataSetChanged()
        })
    }

    companion object {
        fun instance(type: SkillType): Fragment {
            val fragment = ChooseSkillGridFragment()
            fragment.arguments = bundleOf("type" to type)
            return fragment
        }
    }
}
