package com.gartemex.siyu.net

/**
 * Mic-queue kind a user applies for; the constant name is the wire value.
 */
enum class QueueType {
    PLAYER, BOOS, FEMALE_PLAYER, MALE_PLAYER, GOLD_GUARD, GUARD
}
