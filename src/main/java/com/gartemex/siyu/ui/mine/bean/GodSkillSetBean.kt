package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable

//技能
class GodSkillSetBean(val skillId: String? = "") : Serializable {
    //技能名称
    val skillName: String = ""

    //技能等级ID
    val skillGradeId: String = ""

    //技能价值
    val gradeValue: String = ""

    //技能icon
    val gradeImgUrl: String = ""

    //技能属性
    val attributeVos = ArrayList<SkillAttribute2>()
}
