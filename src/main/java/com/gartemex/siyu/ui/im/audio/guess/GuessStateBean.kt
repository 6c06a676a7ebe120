package com.gartemex.siyu.ui.im.audio.guess

/**
 * Room, team and game-start state returned by the team list request; only teamInfo is read in this
 * package.
 */
data class GuessStateBean(
        val roomId: Int, //	房间号码ID
        val teamInfo: List<GuessPeopleBean>, //	玩家状态信息
        val userId: Int, //	当前用户id
        var startGame: Int = 0 //		游戏状态：0 未开始 1 已开始
) {
    /**
     * True only when startGame is exactly 1; any other value counts as not started.
     */
    val isStartGame: Boolean
        get() = startGame == 1
}
