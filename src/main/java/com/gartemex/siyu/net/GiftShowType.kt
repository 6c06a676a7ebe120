package com.gartemex.siyu.net

/**
 * Where the gift panel is shown.
 */
enum class GiftShowType {
    ROOM, DYNAMIC
}
