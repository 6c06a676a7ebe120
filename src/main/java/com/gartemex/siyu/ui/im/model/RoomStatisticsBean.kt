/*
 * Pairs a room id and state with an optional list of per-user gift totals.
 */
package com.gartemex.siyu.ui.im.model

import java.util.ArrayList

data class RoomStatisticsBean(
        val roomId: Int,
        val state: Int,
        val statistic: ArrayList<Statistic>? = null
)
