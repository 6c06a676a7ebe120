/*
 * Registers FloatCreateResult as the creation callback and passes it this config so it can reach
 * the activity.
 */
package com.gartemex.siyu.ui.im.audio

import com.lzf.easyfloat.interfaces.FloatCallbacks

internal class FloatWindowConfig(val audioActivity: BaseAudioActivity) : (FloatCallbacks.Builder) -> Unit {
    override fun invoke(builder: FloatCallbacks.Builder) {
        builder.createResult(FloatCreateResult(this))
    }
}
