package com.gartemex.siyu.myenum

/**
 * Whether the user is in a union; [value] is the joinUnion field of the user.
 */
enum class UnionEnum(val value: Int) {
    NOTJOINED(0),
    JOINED(1)
}
