/*
 * Holds a named label whose isSelected flag starts false and can be changed.
 */
package com.gartemex.siyu.ui.mine.bean

class EvaluateLabel(val name: String = "") {
    var isSelected: Boolean = false
}
