package com.gartemex.siyu.ui.im.model

import com.gartemex.siyu.net.Gender
import java.io.Serializable

/**
 * The user sitting on a mic seat: ids, profile and the gift value received in the room.
 */
class QueueMember(
    var userCode: String? = "",
    var nick: String? = "",
    var avatar: String? = ""
) : Serializable {
    var userId: String = ""
    var decorateAvatarUrl: String? = null
    var gender: Gender? = null
    var goldProfit: Float = 0f
    var isSelected: Boolean = false

    /** Same as [isSelected] (chosen as heart-beat target). */
    var selected: Boolean
        @JvmName("selected") get() = isSelected
        @JvmName("selected") set(value) {
            isSelected = value
        }
    var status: QueueInfo.Status? = null
}
