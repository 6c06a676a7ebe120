/*
 * Serializable order message whose infoJson carries the related OrderBean, and whose type, unlike
 * most fields, is mutable.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.ui.mine.bean.OrderBean

import java.io.Serializable

class OrderMsgBean(val showId: String? = "") : Serializable {
    var type: String? = ""
    val msgType: String = ""
    val targetId: String = ""
    val newsTitle: String = ""
    val tips: String = ""
    var lookState: String? = ""
    val updateTime: Long? = 0
    val infoJson: OrderBean? = null
    /**
     * True only when lookState equals ALREADY_READING, so a null lookState counts as unread.
     */
    val isRead: Boolean get() {
        return lookState == "ALREADY_READING"
    }
}
