package com.gartemex.siyu.net

/**
 * Run state of a room game.
 */
enum class GameRunType {
    NOT_INVITED, PREPARING
}
