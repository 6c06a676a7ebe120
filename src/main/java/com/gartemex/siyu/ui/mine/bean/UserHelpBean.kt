/*
 * Help-center entry; only showId comes from the constructor, while title, content, type, time and
 * pin state keep their defaults.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.net.StateBoolean

/**
 * @Description:帮助中心
 */
class UserHelpBean(showId: String? = "") {
    val title: String = ""
    val content: String = ""
    val createTime: Long? = 0     // 创建时间 格式: Long
    val type: String = ""     // 类型id
    val showId: String? = showId     // 唯一id String
    val topState: StateBoolean? = StateBoolean.NO
}
