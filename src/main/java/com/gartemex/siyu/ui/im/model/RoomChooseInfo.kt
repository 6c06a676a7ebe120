/*
 * Serializable record of a room's choice round: four timestamps, eight numbered slots with a box
 * id, a choice id and a gold profit each, a host box with its own profit, a nullable state and one
 * match entry.
 */
package com.gartemex.siyu.ui.im.model

import com.gartemex.siyu.net.RoomFriendState

import java.io.Serializable

class RoomChooseInfo : Serializable {
    val choiceTime: Long? = 0L
    /**
     * Each timestamp copies the one declared before it, so all four start at 0L, and reordering
     * these lines would change that.
     */
    val createTime: Long? = choiceTime
    val getReadyTime: Long? = createTime
    val publishTime: Long? = getReadyTime

    val oneBoxId = ""
    val oneChoiceId = ""
    /**
     * Profits are var and nullable, so callers may overwrite or clear them after construction.
     */
    var oneGoldProfit: Double? = 0.0

    val twoBoxId = ""
    val twoChoiceId = ""
    var twoGoldProfit: Double? = 0.0


    val threeBoxId = ""
    val threeChoiceId = ""
    var threeGoldProfit: Double? = 0.0

    val fourBoxId = ""
    val fourChoiceId = ""
    var fourGoldProfit: Double? = 0.0

    val fiveBoxId = ""
    val fiveChoiceId = ""
    var fiveGoldProfit: Double? = 0.0

    val sixBoxId = ""
    val sixChoiceId = ""
    var sixGoldProfit: Double? = 0.0

    val sevenBoxId = ""
    val sevenChoiceId = ""
    var sevenGoldProfit: Double? = 0.0

    val eightBoxId = ""
    val eightChoiceId = ""
    var eightGoldProfit: Double? = 0.0


    val hostBoxId = ""
    var hostGoldProfit: Double? = 0.0

    /**
     * This state has no default and starts as null.
     */
    var state: RoomFriendState? = null

    /**
     * Despite the plural name this holds a single match entry, and only the class can assign it.
     */
    var matchingVos: MatchInfo? = null
        private set
}
