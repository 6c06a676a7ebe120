/*
 * A serializable grade value for a skill, with a mutable selection flag.
 */
package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable

class SkillGradeBean(val showId: String = "") : Serializable {
    val skillId: String = ""
    val gradeValue: String = ""
    var isSelected: Boolean = false
}
