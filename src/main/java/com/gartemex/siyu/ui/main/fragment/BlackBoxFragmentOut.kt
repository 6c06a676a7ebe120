/*
 * Hosts a BlackBoxInFragment inside the framelayout of its own layout and adds it the first time
 * this fragment becomes visible. The UserInfoViewMode it looks up is scoped to the activity.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import cn.kt.baselib.fragment.BaseFragment

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.view_model.UserInfoViewMode

class BlackBoxFragmentOut : BaseFragment() {
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(UserInfoViewMode::class.java)
    }
    private val mBlackBoxInFragment by lazy {
        BlackBoxInFragment.newInstance()
    }

    /**
     * Adds the inner fragment under the "praise" tag and caps its lifecycle at RESUMED. Committing
     * with state loss allowed avoids an exception if state was already saved.
     */
    override fun onFirstVisibleToUser() {
        childFragmentManager
                .beginTransaction()
                .replace(R.id.framelayout, mBlackBoxInFragment, "praise")
                .setMaxLifecycle(mBlackBoxInFragment, Lifecycle.State.RESUMED)
                .commitAllowingStateLoss()
    }

    override fun contentViewId() = R.layout.item_black_box_out
}
