/*
 * Serializable guess-game record carrying a user's nickName and userId, plus three Int fields that
 * default to 0.
 */
package com.gartemex.siyu.ui.im.audio.guess

import java.io.Serializable

class CorrectBean : Serializable {
    var questionSetter = 0
    var nickName: String = ""
    var userId: String = ""
    var integral = 0
    var rightIntegral = 0
}
