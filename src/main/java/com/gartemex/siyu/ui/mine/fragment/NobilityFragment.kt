/*
 * Shows the nobility page: a header with the logged-in user's avatar and name, and a three-column
 * grid of six fixed privilege entries. onFirstVisibleToUser sets up the grid and fills mLevels
 * with the defaults. It then requests the user's grade list, and NobilityResponseSubscriber writes
 * the result back into this fragment's views, mLevels and mAdapter. Tapping an entry opens
 * VipCenterIntroDialog, with that entry passed under the "data" argument.
 */
package com.gartemex.siyu.ui.mine.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.mine.adapter.PrivilegeAdapter
import com.gartemex.siyu.ui.mine.bean.PrivilegeBean
import com.gartemex.siyu.ui.mine.dialog.VipCenterIntroDialog
import com.gartemex.siyu.util.getColorRes
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import kotlinx.android.synthetic.main.fragment_nobility.*

/**
 * 贵族
 */
class NobilityFragment : BaseFragment() {


    // Shared with NobilityResponseSubscriber, which pairs entries with server grades by position,
    // so the order here decides which grade each entry gets.
    internal val mLevels = ArrayList<PrivilegeBean>()
    internal val mAdapter by lazy {
        PrivilegeAdapter(
            mLevels,
            getColorRes(context!!, R.color.colorAccent)
        )
    }

    override fun contentViewId(): Int = R.layout.fragment_nobility

    override fun onFirstVisibleToUser() {
        if (context != null) {
            // Three columns, so the six default entries form two rows.
            mRecyclerView.layoutManager = GridLayoutManager(context, 3)
            mRecyclerView.setHasFixedSize(true)
            mRecyclerView.isNestedScrollingEnabled = false
            mRecyclerView.adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mLevels[position]
            VipCenterIntroDialog()
                .apply {
                    arguments = bundleOf("data" to bean)
                }
                .show(childFragmentManager, "info")
        }
        // initDefault must run before getData: the subscriber only updates indexes below
        // mLevels.size, so an empty list would drop every grade.
        initDefault()
        getData()
    }

    private fun initDefault() {
        // Clearing first keeps repeated calls from doubling the six entries.
        mLevels.clear()
        mLevels.add(PrivilegeBean("爵位勋章", R.drawable.selector_nobility1))
        mLevels.add(PrivilegeBean("生日祝福", R.drawable.selector_nobility5))
        mLevels.add(PrivilegeBean("在线隐身", R.drawable.selector_nobility2))
        mLevels.add(PrivilegeBean("动态头像", R.drawable.selector_nobility3))
        mLevels.add(PrivilegeBean("心动值兑换", R.drawable.selector_nobility4))
        mLevels.add(PrivilegeBean("生日礼物", R.drawable.selector_nobility6))
        mAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so profile changes made elsewhere appear when the user returns;
        // with no user info the header keeps its old values.
        val loginUserInfo = getLoginUserInfo(this)
        if (loginUserInfo != null) {
            avatar.setImageURI(loginUserInfo.avatar)
            tvName.text = loginUserInfo.nickName
        }
    }

    private fun getData() {
        // Page size 100 fetches the grades in one page; only as many as there are entries are
        // used.
        Api.get().post("user/user/gradeList", mapOf(
            "userId" to loginUser(this),
            "type" to "TITLE",
            "pageNo" to 1,
            "pageSize" to 100
        ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(NobilityResponseSubscriber(true, this))
    }


}
