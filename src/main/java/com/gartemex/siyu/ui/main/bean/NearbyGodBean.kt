/*
 * Immutable data class for one nearby user entry, with generated equality and copy.
 */
package com.gartemex.siyu.ui.main.bean

data class NearbyGodBean(
    val avatar: String,
    val inChatRoom: Int,
    val nickName: String,
    val skillName: String,
    val userCode: String,
    val userId: String
)
