package com.gartemex.siyu.net

/**
 * Role of a player in a room guessing game.
 */
enum class GamePeopleType {
    INITIATOR, INVITE
}
