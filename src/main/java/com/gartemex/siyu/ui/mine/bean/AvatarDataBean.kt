/*
 * Serializable holder of a user's avatar, nickname and id, plus two lists of AvatarBean choices.
 */
package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable

data class AvatarDataBean(
    val avatar: String,
    val nickName: String,
    val titleAvatarList: ArrayList<AvatarBean>,
    val userId: Int,
    val vipAvatarList: ArrayList<AvatarBean>
):Serializable
