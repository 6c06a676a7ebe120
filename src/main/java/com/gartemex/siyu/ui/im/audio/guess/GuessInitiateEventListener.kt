/*
 * Declares a single callback, onInvite, for an invite action.
 */
package com.gartemex.siyu.ui.im.audio.guess

interface GuessInitiateEventListener {
    fun onInvite()
}
