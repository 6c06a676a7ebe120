package com.gartemex.siyu.ui.im.model

/**
 * 跑道消息
 */
data class ScrollGiffNotify(var id: String? = null, var nickName: String? = null, var giftName: String? = null)
