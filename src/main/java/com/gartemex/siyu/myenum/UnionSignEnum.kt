package com.gartemex.siyu.myenum

/**
 * Signing periods of a union contract; [value] is the label of the period picker.
 */
enum class UnionSignEnum(val value: String) {
    THREEMONTHS("三个月"),
    SIXMONTHS("六个月"),
    ONEYEAR("一年"),
    THREEYEARS("三年")
}
