/*
 * Serializable holder of one user's avatar, nickname and id, plus two lists of AvatarBean effects.
 */
package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable
import java.util.ArrayList

data class AnimationDataBean(
    val avatar: String,
    val nickName: String,
    val titleEffectList: ArrayList<AvatarBean>,
    val userId: Int,
    val vipEffectList: ArrayList<AvatarBean>
):Serializable
