/*
 * Contract for views that start and stop auto-play as their visibility changes.
 */
package com.gartemex.siyu.autoplay

import android.view.View

interface IAutoPlay {
    //当可见的时候触发
    fun setActive()

    //当不可见时触发
    fun deactivate()

    fun getAutoPlayView(): View?
}
