/*
 * Serializable model of one interaction message, with its nested details in infoJson.
 */
package com.gartemex.siyu.ui.main.bean

import java.io.Serializable

class InteractMsgBean(val showId: String? = "") : Serializable {
    val type: String = ""
    val msgType: String = ""
    val targetId: String = ""
    val newsTitle: String = ""
    val tips: String = ""
    var lookState: String? = ""
    val updateTime: Long? = 0
    val createTime: Long? = 0
    val infoJson: InteractMsgInfoJson? = null

    /**
     * True only when lookState equals ALREADY_READING, so a null or any other state reads as
     * unread.
     */
    val isRead: Boolean get() {
        return lookState == "ALREADY_READING"
    }
}
