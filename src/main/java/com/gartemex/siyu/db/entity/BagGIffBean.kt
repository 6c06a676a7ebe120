package com.gartemex.siyu.db.entity

/**
 * The user's gift bag: [Data.reachGrade] 1 when the bag is open to the user, and its gifts.
 */
class BagGIffBean {
    var data: Data? = null

    class Data {
        var reachGrade: Int? = 0
        var giftList: ArrayList<GiftBean>? = null
    }
}
