/*
 * Creates a new EffectCallback bound to this activity on each call.
 */
package com.gartemex.siyu.ui.im.audio

internal class EffectCallbackProvider(val activity: BaseAudioActivity) : () -> EffectCallback {

    override fun invoke(): EffectCallback {
        return EffectCallback(this)
    }

}
