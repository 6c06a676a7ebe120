/*
 * Describes a room's detail view: box and choice data, timing, gold and popularity totals, queue
 * and participation flags, and game progress counters. It also defines toWan, which shortens a
 * nullable Float for display, and getGoldTotalStr, which builds the gold total text through
 * getGiftNumber.
 */
package com.gartemex.siyu.ui.im.model

import cn.kt.baselib.utils.format
import com.gartemex.siyu.net.RoomFriendState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.util.getGiftNumber
import java.io.Serializable
import java.util.ArrayList

/**
 * Returns "0" for null. Values above 1000 and below 10000 are divided by 1000 and get a k suffix,
 * and values of 10000 or more are divided by 10000 and get a w suffix; both are formatted with the
 * pattern #0.#, so 2500f becomes 2.5 before the suffix and 15000f becomes 1.5.
 */
fun Float?.toWan(): String {
    return if (this == null) {
        "0"
    } else if (this > 1000 && this < 10000) {
        ((this / 1000).format("#0.#") + "k")
    } else if (this >= 10000) {
        ((this / 10000).format("#0.#") + "w")
    } else {
        // Exactly 1000 and anything below it land here and keep Float's own string form, such as
        // 1000.0.
        this.toString()
    }
}

class RoomDetailInfo : Serializable {
    val boxVo /*房间信息*/: RoomBoxInfo? = null

    val choiceVo: RoomChooseInfo? = null

    var guardTime /*守护多久*/: Long? = null

    var validTime: Long? = null

    var goldProfitTotal /*金额总计*/: Float? = 0.0f

    val peopleNumber /*人气总计*/: Int? = 0

    val beginDate /*开始时间*/: Long? = 0


    var boosQueueState: StateBoolean = StateBoolean.NO
    var collectionState: StateBoolean = StateBoolean.NO

    var hostState /*房主状态*/: StateBoolean = StateBoolean.NO

    var playerQueueState /*玩家队列状态*/: StateBoolean = StateBoolean.NO

    var guardQueueState /*守护队列状态*/: StateBoolean = StateBoolean.NO

    var goldQueueState /*钻石队列状态*/: StateBoolean = StateBoolean.NO

    var inGuardState /*在守护队列状态*/: StateBoolean = StateBoolean.NO

    var inGoldState /* 在钻石队列状态*/: StateBoolean = StateBoolean.NO

    var reignState /*上下麦状态*/: StateBoolean = StateBoolean.NO

    var playState /*报名状态*/: RoomFriendState = RoomFriendState.INIT

    var skillId: String = ""

    var skillIds: ArrayList<String> = ArrayList()
    val priceQuotaTotal /*报名金额*/: Double? = 0.0

    fun isStartGame(): Boolean {
        // Only the value 1 counts as started; the default 0 or any other number means not started.
        return startGame == 1
    }

    /**
     * Both limits start from priceQuotaTotal, which defaults to 0.0, so their initial values
     * depend on this declaration order.
     */
    val goldLimit /*钻石队列金额*/: Double? = priceQuotaTotal

    val guardLimit /*守护队列金额*/: Double? = goldLimit

    var hallState /*大厅状态 0大厅 1厅内*/ = 0
    var startGame /*游戏是否开始*/ = 0
    var statisticState /*统计状态*/ = 0


    fun getGoldTotalStr(): String {
        // Passes this whole object to getGiftNumber together with goldProfitTotal.
        return getGiftNumber(this, goldProfitTotal)

    }
}
