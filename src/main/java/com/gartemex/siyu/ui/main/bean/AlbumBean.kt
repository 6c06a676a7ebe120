/*
 * Serializable album entry with a media url, type and id, plus a review state that starts idle.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.ApplyState
import java.io.Serializable

class AlbumBean(
    var url:String?="",
    val type:Int=0,
    val id: String = "",

) : Serializable{

    //相册审核状态
    var applyState:ApplyState = ApplyState.IDLE

}
