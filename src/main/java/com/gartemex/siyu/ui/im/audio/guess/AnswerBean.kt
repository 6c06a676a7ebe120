/*
 * Serializable answer choice holding its text, a selection flag, a description and an id.
 */
package com.gartemex.siyu.ui.im.audio.guess

import java.io.Serializable

class AnswerBean(topic: String) : Serializable {
    var topic = topic
    var isSelect = false
    var describe = ""
    var id = ""
}
