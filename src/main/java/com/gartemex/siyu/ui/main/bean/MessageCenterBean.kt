/*
 * Message centre summary holding counts plus the newest blog, notice and order message entries,
 * with every field nullable.
 */
package com.gartemex.siyu.ui.main.bean

class MessageCenterBean {
    val blogNum: Int? = 0
    val newsNum: Int? = 0
    val newBlogMsgVo: InteractMsgBean? = null
    val newNoticeVo: SystemNoticeBean? = null
    val systemNoticeVo: SystemNoticeBean? = null
    val newOrderMsgVo: OrderMsgBean? = null
    val noticeNum: Int? = 0
    val orderNum: Int? = 0
}
