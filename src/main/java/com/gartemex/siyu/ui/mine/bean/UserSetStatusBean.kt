package com.gartemex.siyu.ui.mine.bean

/**
 * Account settings state: bound phone and third-party accounts, password set, and the identity
 * check state (0 none, 1 under review, 2 passed, else failed).
 */
class UserSetStatusBean {
    var phone: String? = null
    var isSetPwd: Boolean? = false
    var isBindQq: Boolean? = false
    var qqNickName: String? = null
    var isBindWaChat: Boolean? = false
    var wxNickName: String? = null
    var identityApplyState: Int? = null
    var bindPhone: Boolean? = false
    var userId: String? = null
}
