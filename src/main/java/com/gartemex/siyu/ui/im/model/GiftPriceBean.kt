/*
 * Mutable holder that pairs a user's nickname, avatar and id with an integer price quota.
 */
package com.gartemex.siyu.ui.im.model

class GiftPriceBean {
    var nickName = ""
    var avatar = ""
    var userId =""
    var priceQuota = 0
}
