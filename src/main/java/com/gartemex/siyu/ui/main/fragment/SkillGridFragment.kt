/*
 * Shows the skills of one SkillType in a four-column grid and opens GameGodListActivity when a
 * skill is tapped. The type comes from the arguments set by instance(). The list comes from the
 * activity-scoped HomeMoreVM's mAllSkill, which is observed once the fragment first becomes
 * visible. Each emission replaces the contents of mGames, which GameItemAdapter displays, and the
 * click handler indexes into that same list.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.BaseFragment
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gartemex.siyu.R
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.ui.main.GameGodListActivity
import com.gartemex.siyu.ui.main.viewmodel.HomeMoreVM
import com.gartemex.siyu.ui.mine.adapter.GameItemAdapter
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.fillIntentArguments

class SkillGridFragment : BaseFragment() {
    companion object {
        fun instance(type: SkillType): Fragment {
            return SkillGridFragment().apply {
                arguments = bundleOf("type" to type)
            }
        }
    }

    private val mGames = arrayListOf<SkillBean>()
    private val adapter by lazy {
        GameItemAdapter(mGames, false)
    }
    /**
     * This is a non-null cast, so the fragment must be created through instance() or otherwise
     * given a "type" argument.
     */
    private val type: SkillType by lazy {
        arguments?.getSerializable("type") as SkillType
    }
    /**
     * Because it is scoped to the activity, every fragment of that activity that obtains
     * HomeMoreVM sees the same mAllSkill.
     */
    private val mViewModel: HomeMoreVM by lazy {
        ViewModelProvider(activity!!).get(HomeMoreVM::class.java)
    }

    override fun contentViewId(): Int = R.layout.fragment_skill_grid

    override fun onFirstVisibleToUser() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        // The position indexes mGames directly, which matches the adapter's rows because the
        // adapter was built over that same list.
        adapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            val bean = mGames[position]
            val intent = Intent(context, GameGodListActivity::class.java)
            // Passes the whole skill bean under the "data" key.
            fillIntentArguments(intent, arrayOf("data" to bean))
            startActivity(intent)
        })

        // Tied to the view lifecycle, so the observer is dropped when the view is destroyed. A
        // null value leaves the grid empty.
        mViewModel.mAllSkill.observe(viewLifecycleOwner) {
            mGames.clear()
            if (it != null) {
                mGames.addAll(it.filter { i->
                    i.type == type
                })
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
