/*
 * Holds an attribute value with its showId and name, plus a mutable selected flag.
 */
package com.gartemex.siyu.ui.mine.bean

class AttrValue2 (
    val showId: String = "",
    val name: String= "",
    val valueId: String="",// 详细属性id
    val value: String="",// 详细属性值
    var isSelected: Boolean = false//是否选中
)
