/*
 * Boolean callback that ignores its argument, for callers that need no result.
 */
package com.gartemex.siyu.ui.im.audio

internal object NoOpBooleanBlock : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
