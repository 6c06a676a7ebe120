/*
 * Derives the upgrade tip and progress text from current and required experience.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.ui.mine.bean.LevelBean

/**
 * 用户信息-等级
 */
data class UserGradeInfoBean(
    val userExp: Float? = 0f,// 当前经验
    val userGrade: String? = ""
) {
    /**
     * Not part of equals or copy, which use only the two constructor values.
     */
    val gradeName: String = ""
    val gradeExp: Float? = 0f// 	升级需要经验
    val gradeVos: ArrayList<LevelBean> = arrayListOf()

    val nextLevelTip: String get() = "距离升级至${gradeName}还差${expDiffer}经验值"

    // 距离升级还差的经验，不小于0
    val expDiffer: Int
        get() = run { (gradeExp ?: 0f) - (userExp ?: 0f) }.toInt().let {
            // Nulls count as 0 and the gap truncates, so 150.7 minus 100.2 gives 50.
            if (it < 0) 0 else it
        }

    // 当前经验/升级需要经验
    val expProgress: String get() = "${(userExp ?: 0f).toInt()}/${(gradeExp ?: 0f).toInt()}"

}
