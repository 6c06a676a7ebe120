package com.gartemex.siyu.ui.im.model

/**
 * The app user behind an IM account.
 */
class IMUserInfo {
    var accId: String? = null
    var userId: String? = null
    var nickName: String? = null
    var avatar: String? = null
}
