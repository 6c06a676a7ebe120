package com.gartemex.siyu.ui.main.bean

/**
 * A notice pushed to every client: a new order to grab ([tag] ORDERTAG), a hall signing
 * (CHANGELEVEL), a finished task ...
 */
class GlobalNoticeBean {
    var tag: String? = null
    var showId: String? = null
    var orderId: String? = null
    var serviceItemId: String? = null
    var skillName: String? = null
    var sex: String? = null
    var money: String? = null
    var chargingType: String? = null
    var buyNumber: Int? = null
}
