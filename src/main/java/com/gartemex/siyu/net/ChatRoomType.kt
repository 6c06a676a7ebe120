package com.gartemex.siyu.net

/**
 * Kind of voice room; [value] is the type string the room screens pass around.
 */
enum class ChatRoomType(val value: String) {
    IDLE("IDLE"),
    CHAT("CHAT"),
    FRIEND("FRIEND"),
    EMOTION("EMOTION"),
    SONG("SONG"),
    ENTERTAINMENT("ENTERTAINMENT"),
    MARRY("MARRY"),
    ARRANGE("ARRANGE")
}
