/*
 * Serializable record of one decoration item, with three price and effective-day pairs.
 */
package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable

data class AvatarBean(
    val id: String,
    val gainType: Int,
    val level: Int,
    val oneEffectiveDay: String,
    val onePrice: String,
    var ownType: Int,
    val resourcesUrl: String,
    val threeEffectiveDay: String,
    val threePrice: String,
    val twoEffectiveDay: String,
    val twoPrice: String,
    val type: Int,
    val name: String,
    var isSelect: Boolean = false,
    var condition: Int,
    var tag: Int,
    var dressUp: Int,
    var expireTime: Long,
    var titleName:String = ""
):Serializable
