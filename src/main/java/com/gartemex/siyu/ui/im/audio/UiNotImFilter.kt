/*
 * Predicate that matches names inside the ui package but outside ui.im, and gives false for null.
 */
package com.gartemex.siyu.ui.im.audio

internal object UiNotImFilter : Function1<String?, Boolean> {
    override fun invoke(value: String?): Boolean =
        value?.let { it.contains("com.gartemex.siyu.ui") && !it.contains("com.gartemex.siyu.ui.im") } == true
}
