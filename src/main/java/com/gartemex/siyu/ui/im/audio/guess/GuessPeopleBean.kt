/*
 * Serializable row model for a guessing-game participant, where integer flags such as initiator
 * and ready count as true only when equal to 1.
 */
package com.gartemex.siyu.ui.im.audio.guess

import java.io.Serializable

class GuessPeopleBean : Serializable {
    var avatar: String? = ""
    var userId: String? = ""
    /**
     * JvmName renames the generated accessors so the explicit isInvite() and setInvite() methods
     * don't clash with them on the JVM.
     */
    @get:JvmName("inviteFlag") @set:JvmName("inviteFlag")
    var isInvite: Boolean = false
    fun isInvite(): Boolean = isInvite
    fun setInvite(invite: Boolean) { isInvite = invite }
    var initiator
            : Int = 0
    /**
     * The same renaming keeps isInitiator() and isReady() callable.
     */
    @get:JvmName("initiatorFlag")
    val isInitiator
            : Boolean
        get() = initiator == 1
    fun isInitiator(): Boolean = isInitiator

    var ready: Int = 0
    @get:JvmName("readyFlag")
    val isReady
            : Boolean
        get() = ready == 1
    fun isReady(): Boolean = isReady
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
