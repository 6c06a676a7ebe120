package com.gartemex.siyu.ui.im.model

import com.google.gson.Gson
import java.io.Serializable

/**
 * One mic seat of a voice room: its [index] (-3 hall owner, -2 boss, -1 host, 0.. seats), its
 * [status] (a [Status] name) and the member on it. Chat-room queue entries carry it as JSON.
 */
class QueueInfo() : Serializable {
    var index: Int = 0
    var status: String = Status.IDLE.name
    var queueMember: QueueMember? = null
    var isSelected: Boolean = false
    /** Gift statistics of the seat: 1 shown, 0 off. */
    var state: Int = 0

    /** Reads a seat from the JSON text of a chat-room queue entry. */
    constructor(json: String) : this() {
        Gson().fromJson(json, QueueInfo::class.java)?.let {
            index = it.index
            status = it.status ?: Status.IDLE.name
            queueMember = it.queueMember
        }
    }

    enum class Status { IDLE, ON_VOICE, OFF_VOICE, BAN_VOICE, LOCKING, HOST, LEAVE }

    companion object {
        /** True when someone sits on the seat. */
        @JvmStatic
        fun hasOccupancy(info: QueueInfo?): Boolean {
            info?.queueMember ?: return false
            return info.status != Status.IDLE.name && info.status != Status.LOCKING.name
        }
    }
}
