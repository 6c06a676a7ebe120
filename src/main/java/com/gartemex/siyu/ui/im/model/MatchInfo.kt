/*
 * Serializable pair of queue members, one for the female side and one for the male side, both
 * nullable.
 */
package com.gartemex.siyu.ui.im.model

import java.io.Serializable

class MatchInfo : Serializable {

    //女方
    val femaleUserVo: QueueMember? = null

    //男方
    val maleUserVo: QueueMember? = null


}
