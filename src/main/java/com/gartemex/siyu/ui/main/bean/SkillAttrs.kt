/*
 * Groups a skill's attributes, grade options and quick-order money options in fixed, mutable
 * lists.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.ui.mine.bean.SkillAttribute
import com.gartemex.siyu.ui.mine.bean.SkillGradeBean

class SkillAttrs {
    val attributeVos = arrayListOf<SkillAttribute>()
    val gradeSetVos = arrayListOf<SkillGradeBean>()

    //选好的快速下单的金额
    val moneyOptions = arrayListOf<MoneyOption>()

}
