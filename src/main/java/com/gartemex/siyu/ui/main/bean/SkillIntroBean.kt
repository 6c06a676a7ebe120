/*
 * Skill page data made up of the user, skill detail, newest evaluation and attributes; only
 * followersState can be reassigned from outside the class.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.mine.bean.SkillAttribute2

class SkillIntroBean {
    var followersState: StateBoolean? = StateBoolean.NO
    var userInfoVo: UserBean? = null
        private set
    var skillVo: SkillDetailBean? = null
        private set
    var newEvaluateVo: EvaluateBean? = null
        private set
    val attributeVos: ArrayList<SkillAttribute2> = arrayListOf()//技能属性
}
