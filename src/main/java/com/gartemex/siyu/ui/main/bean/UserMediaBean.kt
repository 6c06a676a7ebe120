/*
 * Describes one media item by its required url, a numeric type and an optional cover.
 */
package com.gartemex.siyu.ui.main.bean

import java.io.Serializable

class UserMediaBean(
    val url: String,
    val type: Int = 0,// 媒体类型
    val cover: String = ""
) : Serializable
