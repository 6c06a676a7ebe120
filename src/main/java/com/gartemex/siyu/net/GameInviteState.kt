package com.gartemex.siyu.net

/**
 * Answer state of a game invitation.
 */
enum class GameInviteState {
    NOT_ACCEPTED, ACCEPTING, ACCEPTED
}
