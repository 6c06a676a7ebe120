/*
 * Shows the VIP center: the user's avatar and name, progress toward the next VIP grade, and a
 * three-column grid of five fixed privileges. On first visibility the grid is filled at once with
 * local defaults. The grade list request then attaches a server grade to each privilege and marks
 * whether it has been reached. Tapping a privilege opens an intro dialog that carries that entry.
 */
package com.gartemex.siyu.ui.mine.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.UserGradeInfoBean
import com.gartemex.siyu.ui.mine.adapter.PrivilegeAdapter
import com.gartemex.siyu.ui.mine.bean.PrivilegeBean
import com.gartemex.siyu.ui.mine.dialog.VipCenterIntroDialog
import com.gartemex.siyu.util.getColorRes
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.loginUserInfo
import com.gartemex.siyu.util.toRequestBody
import kotlinx.android.synthetic.main.fragment_vip.*

//vip中心
class VipFragment : BaseFragment() {

    internal val mLevels: ArrayList<PrivilegeBean> = arrayListOf()

    // Force-unwraps context, so the first access must happen while the fragment is attached.
    internal val mAdapter: PrivilegeAdapter by lazy {
        PrivilegeAdapter(mLevels, context!!.getColorRes(R.color.color_4cb))
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_vip
    }

    override fun onFirstVisibleToUser() {
        context?.let { c ->
            mRecyclerView.layoutManager = GridLayoutManager(c, 3)
            mRecyclerView.setHasFixedSize(true)
            mRecyclerView.isNestedScrollingEnabled = false
            mRecyclerView.adapter = mAdapter
        }

        // The dialog receives the clicked privilege bean under the key "data".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val levelBean = mLevels[position]
            VipCenterIntroDialog().apply {
                arguments = bundleOf("data" to levelBean)
            }.show(childFragmentManager, "info")
        }


        // Defaults go in before the request so the grid has entries while it waits. The response
        // later updates these same entries by position.
        initDefault()

        getData()
    }

    private fun initDefault(){
        // Clearing first stops a repeated call from duplicating the five entries.
        mLevels.clear()
        mLevels.add(PrivilegeBean("VIP勋章", R.drawable.selector_vip1))
        mLevels.add(PrivilegeBean("炫彩头像框", R.drawable.selector_vip5))
        mLevels.add(PrivilegeBean("入场特效", R.drawable.selector_vip3))
        mLevels.add(PrivilegeBean("生日祝福", R.drawable.selector_vip2))
        mLevels.add(PrivilegeBean("彩色昵称", R.drawable.selector_vip4))
        mAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a changed avatar or name shows on return. Nothing is updated
        // while loginUserInfo is null.
        loginUserInfo?.let { userBean ->
            avatar.setImageURI(userBean.avatar)
            tvName.text = userBean.nickName
        }
    }

    private fun getData() {
        Api.get().post(
            "user/user/gradeList",
            mapOf(
                "userId" to loginUser(),
                "type" to "VIP",
                "pageNo" to 1, "pageSize" to 100
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<UserGradeInfoBean>(this, null) {
                override fun onSuccess(response: UserGradeInfoBean?, msg: String?) {
                    response?.let {
                        tvNextVipLevel.text = it.gradeName
                        tvEXPCount.text = it.expProgress

                        tvNextLevelEXP.text = it.nextLevelTip

                        // Gives the percent of the grade threshold, truncated. For example, 30 exp
                        // of 120 gives 25. A missing gradeExp divides by 1, and a missing userExp
                        // gives 0.
                        pbEXP.progress = ((it.userExp ?: 0f) / (it.gradeExp ?: 1f) * 100).toInt()
                        val userExp = it.userExp ?: 0f
                        val levels = it.gradeVos
                        // Grades pair with privileges by index, and any grade past the fifth is
                        // ignored.
                        levels?.forEachIndexed { index, levelBean ->
                            if(index < mLevels.size) {
                                mLevels[index].tag = levelBean
                                // A privilege is reached when the user's exp meets the grade's
                                // standard, for example 500 against 300. Zero exp reaches nothing,
                                // not even a grade with standard 0.
                                mLevels[index].isSelected = (
                                    (levelBean.expStandard?:0f) <= userExp && userExp != 0f
                                )
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }
            })
    }
}
