package com.gartemex.siyu.bean

/**
 * Pay order as the backend signs it for the client: the WeChat fields, or [orderInfo] for Alipay.
 */
class PayInfo {
    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var nonceStr: String? = null
    var timeStamp: String? = null
    var packageString: String? = null
    var sign: String? = null
    var orderInfo: String = ""
}
