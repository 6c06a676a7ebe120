/*
 * Carries one system notice and its read state, where only type and lookState are mutable.
 */
package com.gartemex.siyu.ui.main.bean

import java.io.Serializable

/**
 * 系统通知
 */
class SystemNoticeBean(
    val showId: String = ""//": "通知id",
) : Serializable {
    val userId: String = ""//": "通知变更信息的用户",
    var type: String = ""
    val showImg: String = ""//": "展示图片",
    val newsTitle: String = ""//": "新闻标题",
    val newsContent: String = ""//": "新闻内容",
    val info: String = ""//": "信息",
    var lookState: String = ""
    val msgType: String = ""
    val updateTime: Long? = 0

    /**
     * True only for the exact value "ALREADY_READING", so an empty or any other lookState counts
     * as unread.
     */
    val isRead: Boolean get() = lookState == "ALREADY_READING"
}
