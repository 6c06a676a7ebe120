/*
 * Callbacks that show an answer prompt string, close the game view, or hide it.
 */
package com.gartemex.siyu.ui.im.audio.guess

interface GameEventListener {

    fun onShowAnswerPrompt(prompt: String)

    fun onCloseGameView()

    fun onHideGameView()
}
