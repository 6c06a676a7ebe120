/*
 * Serializable skill detail record: identity and price come through the constructor, the rest are
 * read-only fields, and the order days and hours are derived on each read from the agreeInScope
 * strings.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.ChargingType
import com.gartemex.siyu.net.SkillState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.util.getOrderAcceptTime
import com.gartemex.siyu.util.getOrderWeekDay
import java.io.Serializable

//技能详情
class SkillDetailBean(
    val showId: String? = "",
    val skillName: String? = "",
    val chargingType: ChargingType? = ChargingType.A_ROUND,
    val skillId: String? = "",
    val money: Double? = 0.0
) : Serializable {
    val userId: String = ""
    val attributeValueIds: String = ""//最新选择的技能属性值 只有显示当前修改的技能详情页才需要
    val skillIcon: String = "" //技能icon图标URL
    val skillGradeId: String = ""
    val gradeValue: String = ""
    val realAvatar: String = "" //用户头像
    val gradeImgUrl: String = ""
    val autograph: String = "" //用户签名描述
    val agreeInScopeStart: String = ""   //接单时间
    val agreeInScopeEnd: String = ""
    val agreeInScopeWeek: String = ""   //接单天数
    val lablesJsonData: ArrayList<SkillLabel> = arrayListOf()
    val totalScore: Float? = 0f // 综合评分
    val evaluateTotal: Int? = 0 //评论数量
    /**
     * Initializers run top to bottom, so each score copies the one above it; with the defaults
     * every score starts at 0f, and orderTotal takes evaluateTotal's 0.
     */
    val skillScore: Float? = totalScore //技术评分
    val chatScore: Float? = skillScore //聊天评分
    val responseScore: Float? = chatScore //响应评分
    val orderTotal: Int? = evaluateTotal //订单总数
    val shieldState: StateBoolean = StateBoolean.NO
    val state: SkillState =SkillState.INVALID
    val subjectState: StateBoolean = StateBoolean.NO
    val agreeOrderState: StateBoolean = StateBoolean.NO
    val robOrderState: StateBoolean = StateBoolean.NO

    /**
     * Recomputed on every access; nothing is cached.
     */
    val orderDay get() = getOrderWeekDay(agreeInScopeWeek)

    /**
     * Passes start and end together through getOrderAcceptTime each time it is read.
     */
    val orderTime get() = getOrderAcceptTime(agreeInScopeStart, agreeInScopeEnd)
}
