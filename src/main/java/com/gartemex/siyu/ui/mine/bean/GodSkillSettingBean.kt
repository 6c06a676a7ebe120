/*
 * Describes one skill a player offers: its ids, icons and grade, the owner's avatar and signature,
 * score, order count and price, and switches for skill state, grabbing, accepting and subject. It
 * implements Serializable, so it can be written with Java serialization.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.net.ChargingType
import com.gartemex.siyu.net.IState
import com.gartemex.siyu.net.SkillState
import com.gartemex.siyu.net.StateBoolean

import java.io.Serializable

/**
 * Only showId is in the primary constructor, so equals, hashCode, copy and toString use showId
 * alone, and two beans with the same showId compare equal whatever else differs.
 */
data class GodSkillSettingBean(val showId: String? = "")  : Serializable {

    //技能id
    val skillId: String = ""

    //技能名称
    var skillName: String = ""

    //我的游戏icon
    val iconUrl: String = ""

    //添加技能缩略图
    val skillIcon: String = ""

    /**
     * Mutable selection flag that starts false and, like every body property, is left out of
     * equality.
     */
    var isSelected: Boolean = false

    //用户id
    val userId: String = ""

    //技能等级id
    val skillGradeId: String = ""

    //会员等级
    val gradeValue: String = ""

    //真实头像
    val realAvatar: String = ""

    //会员等级图标
    val gradeImgUrl: String = ""

    //签名
    val autograph: String = ""

    //技能评分
    val totalScore: Float? = 0F

    //总订单数
    val orderTotal: Int? = 0

    //硬币
    val money: Double? = 0.0

    //技能状态
    var state: SkillState = SkillState.INVALID

    //抢单状态
    var robOrderState: IState = IState.OFF

    //接单状态
    var agreeOrderState: IState = IState.OFF

    //订单主题
    var subjectState: StateBoolean = StateBoolean.NO

    //接单类型
    val chargingType: ChargingType = ChargingType.COMPLETE
}
