package com.gartemex.siyu.net

/**
 * State of an order dispute.
 */
enum class DisputeState {
    NOTHING, PLAYER_PENDING, PLAYER_AGREE, PLAYER_REFUSE, SYS_PENDING, SYS_AGREE, SYS_REFUSE
}
