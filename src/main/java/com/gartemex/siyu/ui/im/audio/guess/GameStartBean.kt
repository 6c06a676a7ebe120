/*
 * Holds serializable game-start data: room id and token, drawing turn and end time, team list, and
 * a topic and describe that default to empty.
 */
package com.gartemex.siyu.ui.im.audio.guess

import java.io.Serializable

data class GameStartBean(
    val drawTimes: Int,
    val drawUserId: String = "0",
    val drawing: Int = 0,
    val endTime: Long = 0,
    val roomId: String,
    val roomToken: String,
    val startGame: Int,
    val teamInfo: ArrayList<GuessPeopleBean>,
    val userId: Int,
    val uuid: String,
    val describe: String = "",
    val topic: String = ""
) : Serializable
