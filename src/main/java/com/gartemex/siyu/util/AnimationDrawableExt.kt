/*
 * Rewinds an AnimationDrawable to its first frame, then halts playback.
 */
package com.gartemex.siyu.util

import android.graphics.drawable.AnimationDrawable

fun AnimationDrawable.reset(){
    selectDrawable(0)
    stop()
}
