/*
 * Fills a profile panel with real-name status, a generated one-line intro, nickname, ID, age and
 * location. The user first comes from the "data" argument set by instance. After that, each value
 * the activity-scoped UserInfoViewModel posts to mResult replaces mUser and redraws through
 * refreshUI. The copy button copies whatever user is current at tap time. All setup runs in
 * onFirstVisibleToUser, because refreshUI needs the inflated view.
 */
package com.gartemex.siyu.ui.main.fragment

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.toTime
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import com.gartemex.siyu.util.copyToBoard
import com.gartemex.siyu.util.getAgeAndConstellation

class UserInfoFragment : BaseFragment() {


    /**
     * Null until the argument is read or the view model emits; while null, refreshUI leaves every
     * view untouched.
     */
    private var mUser: UserBean? = null

    companion object {
        fun instance(user: UserBean?): Fragment {
            val fragment = UserInfoFragment()
            fragment.arguments = bundleOf("data" to user)
            return fragment
        }
    }

    /**
     * Scoped to the activity so it is shared with the activity and sibling fragments; activity!!
     * throws if the fragment is not attached on first use.
     */
    private val mViewModel: UserInfoViewModel by lazy { ViewModelProvider(activity!!).get(UserInfoViewModel::class.java) }

    override fun onFirstVisibleToUser() {
        arguments?.let {
            if (it.containsKey("data")) {
                mUser = it.getSerializable("data") as? UserBean
            }
        }

        // Bound to viewLifecycleOwner, so updates stop once this fragment's view is destroyed.
        mViewModel.mResult.observe(viewLifecycleOwner, Observer {
            mUser = it
            refreshUI()
        })


        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            context?.let { mContext ->
                mUser?.let { user ->
                    user.displayId?.let { displayId ->
                        displayId.copyToBoard(mContext)
                    }
                }
            }
        }

        refreshUI()
    }

    private fun refreshUI() {
        val bean: UserBean? = mUser
        bean?.let { user ->
            if (user.identityApplyState == "2") {
                requireView().findViewById<TextView>(R.id.tvRealNameAuth).text = "实名认证"
                requireView().findViewById<TextView>(R.id.tvRealNameAuth).isSelected = true
            } else {
                requireView().findViewById<TextView>(R.id.tvRealNameAuth).text = "未认证"
                requireView().findViewById<TextView>(R.id.tvRealNameAuth).isSelected = false
            }
            val text = StringBuilder()
            var ageStr = "未知"
            // Elvis binds tighter than the comparison, so a null birthday becomes 0 and the whole
            // age block is skipped, leaving age as the unknown text.
            if (user.birthday ?: 0 > 0) {
                val time = user.birthday?.toTime("yyyy-MM-dd")
                // Character 2 of the formatted date is the decade digit, e.g. "1995-03-12" gives
                // "9" and the intro starts "90后".
                time?.substring(2, 3).apply {
                    text.append("$this" + "0后")
                }
                // The first element replaces the displayed age and the second is appended straight
                // after the decade text.
                val age = time.getAgeAndConstellation()
                if (age.isNotEmpty()) {
                    ageStr = age[0]
                    text.append("${age[1]}")
                }
            }

            // Any gender other than Gender.FEMALE, null included, reads as male; every segment but
            // the school ends in a comma.
            text.append("${if (user.gender == Gender.FEMALE) "女神" else "男神"},")

            if (user.interestNames.isNullOrEmpty().not()) {
                text.append("喜欢${user.interestNames?.joinToString("/")}" + ",")
            }

            if (user.occupation.isNullOrEmpty().not()) {
                text.append("从事" + user.occupation + ",")
            }

            if (user.school.isNullOrEmpty().not()) {
                text.append("毕业于" + user.school)
            }
            // Only the school segment has no trailing comma, so without it the intro would end in
            // one, e.g. "90后男神,从事设计," becomes "90后男神,从事设计".
            if (text.endsWith(",")) {
                text.deleteCharAt(text.length - 1)
            }

            requireView().findViewById<TextView>(R.id.tvIntro).text = text.toString()
            requireView().findViewById<TextView>(R.id.tv_nick).text = "昵称：　${user.nickName}"
            requireView().findViewById<TextView>(R.id.tv_ID).text = "ID　：　${user.displayId}"
            requireView().findViewById<TextView>(R.id.tv_age).text = "年龄：　${ageStr}"
            // Both a null and an empty hometown show the same placeholder location.
            user.hometown?.let { city ->
                requireView().findViewById<TextView>(R.id.tv_city).text = "位置：　${if ((city.isEmpty())) "好像在火星" else user.hometown}"
            } ?: "位置：　好像在火星".apply { requireView().findViewById<TextView>(R.id.tv_city).text = this }
        }
    }


    override fun contentViewId(): Int {
        return R.layout.fragment_user_info
    }
}
