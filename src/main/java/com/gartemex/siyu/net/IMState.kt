package com.gartemex.siyu.net

/**
 * Online state of a user; [value] is the text shown.
 */
enum class IMState(val value: String) {
    ON_LINE("在线"),
    OFF_LINE("离线")
}
