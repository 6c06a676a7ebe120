package com.gartemex.siyu.net

/**
 * State of a god's skill.
 */
enum class SkillState {
    SKILL_ON, SKILL_OFF, INVALID
}
