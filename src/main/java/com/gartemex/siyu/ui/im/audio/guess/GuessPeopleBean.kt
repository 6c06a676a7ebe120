package com.gartemex.siyu.ui.im.audio.guess

import java.io.Serializable

class GuessPeopleBean : Serializable {
    var avatar: String? = ""
    var userId: String? = ""
    var isInvite: Boolean = false
    /**
     * Only 1 counts as initiator. Any other value reads as false.
     */
    var initiator
            : Int = 0
    val isInitiator
            : Boolean
        get() = initiator == 1

    /**
     * Only 1 counts as ready. 0 and any other value read as false.
     */
    var ready: Int = 0
    val isReady
            : Boolean
        get() = ready == 1
    var againInvite: Boolean = false
    var topics: ArrayList<AnswerBean>? = null
    var userCode: String = ""
    var state: Int = 0
    var nickName: String? = ""
    var integral: Int = 0
    var seatNo: String? = ""
    var drawing: Int = 0
    var playing: Int = 0
}
