package com.gartemex.siyu.net

/**
 * Gender; the constant name is the wire value, [value] is the text shown.
 */
enum class Gender(val value: String) {
    MALE("男"),
    FEMALE("女"),
    ALL("不限")
}
