/*
 * Holds a skill label with a capped display count.
 */
package com.gartemex.siyu.ui.main.bean

import java.io.Serializable

class SkillLabel : Serializable {
    val lable: String = ""
    val lableNumber: Int? = 0

    /**
     * Null reads as 0, and 1200 shows "999+".
     */
    val count: String get() = if ((lableNumber ?: 0) > 999) "999+" else "${lableNumber ?: 0}"
}
