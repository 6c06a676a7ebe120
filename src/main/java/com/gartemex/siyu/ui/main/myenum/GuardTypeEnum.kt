package com.gartemex.siyu.ui.main.myenum

/**
 * Kind of room guard bought; [value] is sent as the guard type.
 */
enum class GuardTypeEnum(val value: Int) {
    ORDINARYGUARDIAN(1),
    GOLDENGUARDIAN(2)
}
