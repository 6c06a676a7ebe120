package com.gartemex.siyu.net

/**
 * Way of registering; [value] is sent as loginType.
 */
enum class LoginType(val value: String) {
    SMS("SMS"),
    QQ("QQ"),
    WX("WX")
}
