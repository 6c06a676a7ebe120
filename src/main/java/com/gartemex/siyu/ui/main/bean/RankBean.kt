/*
 * Ranking entry for one user: profile and decoration fields as strings defaulting to empty, plus
 * numberTotal as a nullable Float.
 */
package com.gartemex.siyu.ui.main.bean

class RankBean {
    val userId: String = ""
    val nickName: String = ""
    val nameColour: String = ""
    val imCode: String = ""
    val avatar: String = ""
    val decorateAvatarUrl: String = ""
    val titleName: String = ""
    val autograph: String = ""
    val titleIconUrl: String = ""
    val vipIconUrl: String = ""
    val numberTotal: Float? = 0.0f
    val imState: String = ""
    val roomId: String = ""
}
