/*
 * Describes one ornament item: its animation and background images, description, ownership,
 * diamond cost, price and days of validity. The selection and in-use flags are its only mutable
 * fields, and both start false.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.net.StateBoolean

import java.io.Serializable

class OrnamentBean (val showId: String? = "") : Serializable{
    //名称
    val name: String = ""

    //头饰使用后的动画
    val resourcesUrl: String = ""

    //动画背景图
    val backgroundUrl: String = ""

    //描述
    val describe: String = ""

    //是否已经拥有该资源
    val have: StateBoolean = StateBoolean.NO

    //选中状态
    var isSelected: Boolean = false

    //使用状态
    var isUsed: Boolean = false

    //钻石数量
    val diamondNum: Float? = 0F

    //价格
    val price: Float? = 0F

    //有效天数
    val effectiveDay: Int? = 0
}
