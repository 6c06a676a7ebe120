/*
 * Chains gift effects. When an SVGA animation finishes, isShowEffect is cleared, the front entry
 * of mGiftMessages is removed and showGiftEffect is called; an empty list ends the chain.
 */
package com.gartemex.siyu.ui.im.audio

import com.opensource.svgaplayer.SVGACallback

internal class EffectCallback(private val provider: EffectCallbackProvider) : SVGACallback {
    override fun onFinished() {
        provider.activity.isShowEffect = false
        if (provider.activity.mGiftMessages.isNotEmpty()) {
            provider.activity.mGiftMessages.removeAt(0)
            provider.activity.showGiftEffect()
        }
    }

    override fun onPause() {

    }

    override fun onRepeat() {

    }

    override fun onStep(frame: Int, percentage: Double) {

    }
}
