/*
 * Serializable dispute record of apply, audit, refund and player-audit details.
 */
package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable

class DisputeInfo : Serializable {
    val applyTime: Long? = 0L
    val applyMark: String = ""
    val auditDescribe: String = ""
    /**
     * auditTime, createTime, refundTime and playerAuditTime each copy the previous field, so all
     * start at 0L; keep this order.
     */
    val auditTime: Long? = applyTime
    val createTime: Long? = auditTime
    val explain: String = ""
    val mark: String = ""
    val playerDescribe: String = ""
    val refundMoney: Double? = 0.00
    val refundTime: Long? = createTime
    val playerAuditTime: Long? = refundTime
}
