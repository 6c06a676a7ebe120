/*
 * Serializable skill attribute with a nullable id defaulting to empty, a fixed empty name, and a
 * reassignable AttrValue list.
 */
package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 技能属性bean
 */
class SkillAttribute2(attributeId: String? = "") : Serializable {
    val attributeId :String? = attributeId
    val attributeName : String = ""
    var valueVos : ArrayList<AttrValue> = ArrayList()
}
