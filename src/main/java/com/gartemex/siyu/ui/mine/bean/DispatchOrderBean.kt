/*
 * Serializable dispatch order keyed by an optional arrangeId, with skill, room, time and money
 * fields.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.net.StateBoolean

import java.io.Serializable

class DispatchOrderBean(val arrangeId: String? = "") : Serializable {
    val fmId: String = ""
    var state: StateBoolean? = StateBoolean.NO
    var skillName: String = ""
    var skillIcon: String? = ""
    val skillId: String = ""
    val roomName: String = ""
    val roomSkillId: String = ""
    val mark: String = ""
    val createTime: Long? = 0
    /**
     * Copies createTime's initial value, so it starts at 0; this line must stay below createTime.
     */
    val serviceTime: Long? = createTime
    val money: String = ""
    val maxMoney: String = ""
}
