/*
 * Groups a list of skills under one menu title, and both fields are mutable.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.ui.mine.bean.SkillBean

/**
 * 技能菜单
 */
class SkillMenuBean {
    var title: String = ""
    var skillList: ArrayList<SkillBean> = arrayListOf()
}
