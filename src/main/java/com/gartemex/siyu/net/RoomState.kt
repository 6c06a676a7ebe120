package com.gartemex.siyu.net

/**
 * Open state of a chat room.
 */
enum class RoomState {
    IDLE, ON, OFF
}
