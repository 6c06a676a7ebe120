package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.net.ChargingType
import com.gartemex.siyu.net.SkillAuthState
import com.gartemex.siyu.net.SkillType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.SkillDetailBean

import java.io.Serializable
import java.util.ArrayList

/**
 * @Description: 技能详情bean
 */
class SkillBean(showId: String? = "") : Serializable {

    /**
     * showId : 585933
     * name : string
     * skillId : 6
     * iconUrl : http://files.example/group1/M00/00/00/wKgTMl1_jBSAVOl0AAABIjPU_OI993.jpg
     * gradeImgUrl : string
     * hotState : YES
     * gradeState : YES
     * gradeSetVos : [{"dictKey":"string","dictValue":"string","money":0}]
     * dataVo : [{"gradeId":"string","gradeName":"string","min":0,"max":0}]
     * evaluationLables : string
     * exampleImgUrl : string
     * exampleWords : string
     * type : MOBILE_GAMES
     * chargingType : COMPLETE
     * money : 0
     * state : WAITING_CHECK
     */
    val showId: String? = showId//技能编号
    /**
     * 技能名称
     */
    val name: String = ""
    val skillId: String = ""//技能id
    val iconUrl: String = ""//平台专属图标
    val gradeImgUrl: String = ""//段位图标
    /**
     * A raw String, unlike gradeState, so checks compare against the text YES or NO.
     */
    val hotState: String = ""//是否热门，YES(热门技能)，NO(普通技能)
    val gradeState: StateBoolean = StateBoolean.NO//是否支持段位
    /**
     * 段位金额设置
     */
    val gradeSetVos: ArrayList<SkillGradeBean> = ArrayList()
    /**
     * 段位范围设置
     */
    val dataVo: ArrayList<AttrValue2>  = ArrayList()
    val evaluationLables: String = ""//评价标签
    val exampleImgUrl: String = ""//示例图片
    val exampleWords: String = ""//示例文字
    val type: SkillType= SkillType.MOBILE_GAMES //技能类型
    val chargingType:ChargingType = ChargingType.COMPLETE //计价方式
    val money: Double? = 0.0
    /**
     * Defaults to FAIL, so a bean without a state reads as a failed review.
     */
    val state: SkillAuthState = SkillAuthState.FAIL //审核状态
    /**
     * A local UI flag that is not in the payload sample.
     */
    var isSelected: Boolean = false

    /**
     * Carries over only showId, name, chargingType, skillId and money. Selection, grade settings
     * and review state are dropped, and showId and money stay nullable.
     */
    fun castSkillDetailBean(): SkillDetailBean {
        return SkillDetailBean(showId, name, chargingType, skillId, money)
    }
}
