/*
 * Holds read-only fields for one dispatch entry: its state, skill, room, user, gender, times and
 * money range, each with a default value.
 */
package com.gartemex.siyu.ui.im.model

import com.gartemex.siyu.net.Gender

class DispatchInfo {
    val state: DispatchState = DispatchState.WAIT_FORF
    val skillName: String = ""
    val skillId: String = ""
    val mark: String = ""
    val roomId: String = ""
    val userId: String = ""
    val gender: Gender = Gender.ALL
    val createTime: Long? = 0L
    /**
     * Each time field starts from the one declared before it, so all three start at 0L; this
     * depends on declaration order.
     */
    val endTime: Long? = createTime
    val startTime: Long? = endTime
    val minMoney: String = ""
    val maxMoney: String = ""
}
