/*
 * One statistics row that ties a gift price amount to a user id.
 */
package com.gartemex.siyu.ui.im.model

data class Statistic(
        val giftPrice: Float,
        val userId: String
)
