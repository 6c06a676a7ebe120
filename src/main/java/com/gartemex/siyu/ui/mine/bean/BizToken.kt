/*
 * Keep-annotated holder of request id, verify token and business id strings, all empty by default.
 */
package com.gartemex.siyu.ui.mine.bean

import androidx.annotation.Keep

@Keep
class BizToken {
    var requestId: String = ""
    var verifyToken: String = ""
    var bizId: String = ""
}
