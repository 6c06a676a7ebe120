/*
 * Serializable holder for an invitee's avatar and nickname, both defaulting to empty.
 */
package com.gartemex.siyu.ui.im.audio.guess

import java.io.Serializable

class InvitePeopleBean : Serializable {
    var avatar: String = ""
    var nickName: String = ""
}
