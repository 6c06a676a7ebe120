package com.gartemex.siyu.net

/**
 * Pricing unit of a skill; [value] is the unit shown after the price.
 */
enum class ChargingType(val value: String) {
    COMPLETE("小时"),
    HALF("半小时"),
    A_ROUND("局")
}
