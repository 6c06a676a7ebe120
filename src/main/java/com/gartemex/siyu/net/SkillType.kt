package com.gartemex.siyu.net

/**
 * Skill group; [value] is the tab title.
 */
enum class SkillType(val value: String) {
    MOBILE_GAMES("手游"),
    COMPUTER_GAMES("端游"),
    SONG("唱歌"),
    ENTERTAINMENT("娱乐")
}
