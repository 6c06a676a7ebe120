package com.gartemex.siyu.net

/**
 * Stage of the make-friends room game.
 */
enum class RoomFriendState {
    INIT, WAIT_FOR, GET_READY, CONDUCT, SHOW_PAIR, PUBLISH
}
