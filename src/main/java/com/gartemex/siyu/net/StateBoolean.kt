package com.gartemex.siyu.net

/**
 * Yes/no state flag; the constant name is the wire value.
 */
enum class StateBoolean {
    YES, NO
}
