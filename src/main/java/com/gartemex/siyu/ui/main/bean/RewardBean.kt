/*
 * Describes one gift reward entry, with an attached user record in userInfoVo that only this class
 * can assign.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.bean.UserBean

class RewardBean(
    val showId: String = ""
) {
    val giftId: String = ""
    val parentId: String = ""
    val userId: String = ""
    val targetId: String = ""
    val giftName: String = ""
    val showImg: String = ""
    val type: String = ""
    val number: Int? = 0
    val priceQuota: Double? = 0.00
    /**
     * Copies priceQuota's value once at construction and does not follow it afterwards.
     */
    val goldProfit: Double? = priceQuota

    var userInfoVo: UserBean? = null
        get() {
            return field
        }
        private set
}
