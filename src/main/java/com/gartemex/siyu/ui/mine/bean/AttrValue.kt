/*
 * Holds one attribute value with its id and a mutable selection state, starting at NO, and is
 * Serializable.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.net.StateBoolean
import java.io.Serializable

class AttrValue (
    val valueId:String="",// 详细属性id
    val value:String="",// 详细属性值
    var selectState: StateBoolean = StateBoolean.NO
) : Serializable
