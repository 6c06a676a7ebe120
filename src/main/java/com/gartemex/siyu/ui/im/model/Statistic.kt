package com.gartemex.siyu.ui.im.model

data class Statistic(
        val giftPrice: Int,
        val userId: String
)
