/*
 * Callback for a view and a duration in milliseconds that does nothing.
 */
package com.gartemex.siyu.util

import android.view.View

internal object VoiceDurationNoop : (View, Int) -> Unit {
    override fun invoke(v: View, durationMs: Int) {}
}
