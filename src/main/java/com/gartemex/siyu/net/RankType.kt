package com.gartemex.siyu.net

/**
 * Rank list kind; [value] is the tab title.
 */
enum class RankType(val value: String) {
    like("心动榜"),
    fortune("财富榜"),
    guard("守护榜")
}
