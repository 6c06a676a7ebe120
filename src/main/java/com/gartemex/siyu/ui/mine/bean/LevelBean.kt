/*
 * Describes one level: name, icon, description, experience threshold, name color and a
 * current-level marker.
 */
package com.gartemex.siyu.ui.mine.bean

class LevelBean (val showId:String? = ""){
    //等级名称
    val name: String = ""

    //等级icon
    val iconUrl: String = ""

    //等级描述
    val describe: String = ""

    //经验标准
    val expStandard: Float? = 0F

    //名称颜色
    val nameColour: String = ""

    //当前等级
    val state: String = ""

    /**
     * Mutable selection flag that starts false.
     */
    var isSelected: Boolean = false
}
