package com.gartemex.siyu.net

/**
 * On/off switch state of god settings.
 */
enum class IState {
    IDLE, ON, OFF
}
