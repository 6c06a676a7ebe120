/*
 * Holds a named privilege with an Int icon value, a selection flag and a LevelBean tag.
 */
package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable

class PrivilegeBean(val name: String = "", val iconUrl: Int = 0) : Serializable {
    var isSelected: Boolean = false
    var tag: LevelBean? = null
}
