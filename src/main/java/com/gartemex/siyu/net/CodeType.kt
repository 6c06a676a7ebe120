package com.gartemex.siyu.net

/**
 * Purpose of an SMS code; [value] is sent as codeType.
 */
enum class CodeType(val value: String) {
    LOGIN("LOGIN"),
    RESET_PWD("RESET_PWD"),
    CHANGE_PHONE("CHANGE_PHONE"),
    VALID_OLD_PHONE("VALID_OLD_PHONE"),
    QQ_BIND_PHONE("QQ_BIND_PHONE"),
    WX_BIND_PHONE("WX_BIND_PHONE"),
    CANCELACCOUNT("CANCELACCOUNT")
}
