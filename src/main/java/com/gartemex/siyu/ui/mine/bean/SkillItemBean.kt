/*
 * A serializable skill item with name, type and value fields, plus a nullable AttrValue list that
 * starts empty.
 */
package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable

class SkillItemBean(var name: String? = "", var type: Int = 0, val valueId: String = "", val value: String = "") : Serializable {
    var valueVos: ArrayList<AttrValue>? = arrayListOf()
}
