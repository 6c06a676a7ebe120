/*
 * Holds an attribute name and its AttrValue entries, identified by showId.
 */
package com.gartemex.siyu.ui.mine.bean

class SkillAttribute(val showId: String = "") {
    // 属性名
    val name: String = ""
    // 附加属性
    val valueVos: ArrayList<AttrValue> = arrayListOf()
}
