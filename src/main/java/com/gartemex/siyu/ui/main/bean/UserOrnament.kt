package com.gartemex.siyu.ui.main.bean

/**
 * The entry effect of a user coming into a room.
 */
class UserOrnament(
    val avatar: String?,
    val nickName: String?,
    val decorateEffectUrl: String?,
    val effectDescribe: String?
)
