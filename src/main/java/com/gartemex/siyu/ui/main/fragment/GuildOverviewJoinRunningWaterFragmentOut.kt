/*
 * Hosts GuildOverviewJoinRunningWaterFragment inside the item_unin_liushui_out layout, adding it
 * as a child only when this outer fragment first becomes visible.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.session.view_model.UserInfoViewMode

class GuildOverviewJoinRunningWaterFragmentOut : BaseFragment() {

    private val mViewModel by lazy { ViewModelProvider(activity!!).get(UserInfoViewMode::class.java) }
    private val mGuildOverviewJoinRunningWaterFragment by lazy { GuildOverviewJoinRunningWaterFragment() }
    override fun onFirstVisibleToUser() {

        // Puts the list into framelayout under the tag praise, capped at RESUMED.
        // commitAllowingStateLoss lets this run even after state has been saved, but the change
        // may then not be restored.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.framelayout,
                mGuildOverviewJoinRunningWaterFragment,
                "praise"
            )
            .setMaxLifecycle(mGuildOverviewJoinRunningWaterFragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
    }

    override fun contentViewId(): Int = R.layout.item_unin_liushui_out

}
