/*
 * Serializable snapshot of a room's seats: the host, the boss and eight numbered positions, each a
 * nullable queue member that is null until assigned.
 */
package com.gartemex.siyu.ui.im.model

import java.io.Serializable

class RoomBoxInfo : Serializable {
    var hostUserVo /*房主*/: QueueMember? = null

    var bossUserVo /*老板*/: QueueMember? = null

    var oneUserVo /*第一*/: QueueMember? = null

    var twoUserVo /*第二*/: QueueMember? = null

    var threeUserVo /*第三*/: QueueMember? = null

    var fourUserVo /*第四*/: QueueMember? = null

    var fiveUserVo /*第五*/: QueueMember? = null

    var sixUserVo /*第六*/: QueueMember? = null

    var sevenUserVo /*第七*/: QueueMember? = null

    var eightUserVo /*第八*/: QueueMember? = null
}
