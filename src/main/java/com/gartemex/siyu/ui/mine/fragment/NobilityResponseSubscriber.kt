/*
 * Handles the grade-list response for NobilityFragment by writing directly into the fragment's
 * views and shared list. It fills the grade name, experience texts and progress bar. It then tags
 * each privilege entry with the grade at the same position and selects the entries whose threshold
 * the user's experience reaches, before refreshing the adapter.
 */
package com.gartemex.siyu.ui.mine.fragment

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.UserGradeInfoBean
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.fragment_nobility.*

/**
 * Fills the grade progress and marks the privileges the user's experience has reached.
 */
class NobilityResponseSubscriber(private val errorToast: Boolean,
                                 private val fragment: NobilityFragment,
                                 type: Type? = null,
                                 helper: RequestHelper = fragment) : RespSubscriber<UserGradeInfoBean>(helper, type) {

    override fun onSuccess(data: UserGradeInfoBean?, msg: String?) {
        if (data != null) {
            fragment.tvNextVipLevel.text = data.gradeName
            fragment.tvEXPCount.text = data.expProgress
            fragment.tvNextLevelEXP.text = data.nextLevelTip
            val userExp = data.userExp ?: 0.0f
            // Example: userExp 150 and gradeExp 300 give 50; a null gradeExp divides by 1, so
            // progress becomes userExp × 100.
            fragment.pbEXP.progress = (userExp / (data.gradeExp ?: 1.0f) * 100).toInt()
            data.gradeVos?.forEachIndexed { index, userGradeVo ->
                if (index < fragment.mLevels.size) {
                    fragment.mLevels[index].run {
                        tag = userGradeVo
                        // Zero experience selects nothing, even for a 0 threshold; with 200
                        // experience and thresholds 0, 100 and 300, the first two are selected.
                        isSelected =
                                (userGradeVo.expStandard ?: 0.0f) <= userExp && userExp != 0.0f
                        fragment.log(fragment.mLevels[index].isSelected)
                    }
                }
            }
            fragment.mAdapter.notifyDataSetChanged()
        }
    }

    // The fragment passes true, so errors are shown as a toast.
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
