/*
 * Plain holder of an id, a name and an icon int, all nullable with defaults.
 */
package com.gartemex.siyu.ui.main.bean

class ConfigItem(
    val id:String?="",
    val name:String?="",
    val icon:Int?=0
)
