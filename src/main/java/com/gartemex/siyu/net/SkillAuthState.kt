package com.gartemex.siyu.net

/**
 * Review state of a skill application.
 */
enum class SkillAuthState {
    WAIT_FOR, ADOPT, FAIL
}
