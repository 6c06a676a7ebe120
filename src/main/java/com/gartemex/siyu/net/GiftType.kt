package com.gartemex.siyu.net

/**
 * Gift group; the constant name is the wire value.
 */
enum class GiftType {
    ORDINARY, PRIVILEGE, RUNCKSACK, SIYUCOIN
}
