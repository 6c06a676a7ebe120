package com.gartemex.siyu.net

/**
 * Kind of voice room; the constant name is the wire value, [value] is the name shown.
 */
enum class ChatRoomType(val value: String) {
    IDLE(""),
    CHAT("电台"),
    FRIEND("交友"),
    EMOTION("情感"),
    SONG("点唱"),
    ENTERTAINMENT("娱乐"),
    MARRY("相亲"),
    ARRANGE("派单")
}
