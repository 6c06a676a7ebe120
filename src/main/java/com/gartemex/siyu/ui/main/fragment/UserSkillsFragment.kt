/*
 * Shows one user's skills in a list and opens a skill's intro screen when a row is tapped. The
 * instance factory stores uid and imCode as arguments, and lazy properties read them back. When
 * the fragment is first shown, it sets up the list, registers an observer on the view model's
 * skill LiveData and then calls load. Each update empties the shared mSkills list, refills it and
 * refreshes the adapter.
 */
package com.gartemex.siyu.ui.main.fragment

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.GodSkillIntroActivity
import com.gartemex.siyu.ui.main.adapter.UserSkillAdapter
import com.gartemex.siyu.ui.main.viewmodel.UserSkillsVM
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import kotlinx.android.synthetic.main.fragment_user_skills.*

class UserSkillsFragment : BaseFragment() {
    companion object {
        /**
         * The bundle keys "uid" and "imCode" must match the ones read by the lazy getters below.
         */
        fun instance(uid: String, imCode: String): Fragment {
            val fragment = UserSkillsFragment()
            fragment.arguments = bundleOf(
                "uid" to uid,
                "imCode" to imCode
            )
            return fragment
        }
    }
    private val mSkills = ArrayList<GodSkillSettingBean>()
    private val adapter: UserSkillAdapter by lazy {
        UserSkillAdapter(mSkills)
    }
    // A missing argument becomes an empty string, not null, so load and start get "" in that case.
    private val uid: String by lazy {
        arguments?.getString("uid") ?: ""
    }
    private val imCode: String by lazy {
        arguments?.getString("imCode") ?: ""
    }
    private val mVM by lazy {
        ViewModelProvider(this).get(UserSkillsVM::class.java)
    }
    override fun contentViewId(): Int {
        return R.layout.fragment_user_skills
    }

    override fun onFirstVisibleToUser() {
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = adapter
        adapter.setEmptyView(R.layout.view_empty_layout)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped position indexes mSkills directly, so mSkills must hold the same rows
                // the adapter shows.
                val bean = mSkills[position]
                activity?.let {
                    // A null skillId is passed on as "".
                    GodSkillIntroActivity.start(it, uid, bean.skillId?:"", imCode)
                }
            }

        })
        // Bound to viewLifecycleOwner, so updates stop when the fragment's view is destroyed.
        mVM.mSkills.observe(viewLifecycleOwner, object :Observer<ArrayList<GodSkillSettingBean>>{
            override fun onChanged(list: ArrayList<GodSkillSettingBean>?) {
                // Cleared in place before refilling, so a null or empty list leaves it empty and
                // the adapter falls back to the empty view.
                mSkills.clear()
                if (list != null && list.isNotEmpty()){
                    mSkills.addAll(list)
                }
                adapter.notifyDataSetChanged()
            }

        })
        getData()
    }

    private fun getData() {
        mVM.load(this, uid)
    }

}
