package com.gartemex.siyu.ui.im.audio

/**
 * True for the im (room) screens: the task taskFront brings back when the floating room is tapped.
 */
internal object FloatWindowTaskFront : Function1<String?, Boolean> {
    override fun invoke(value: String?): Boolean = value?.contains("com.gartemex.siyu.ui.im") == true
}
