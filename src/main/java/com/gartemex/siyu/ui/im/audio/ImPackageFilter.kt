/*
 * Predicate that is true only for non-null strings containing the im UI package.
 */
package com.gartemex.siyu.ui.im.audio

internal object ImPackageFilter : Function1<String?, Boolean> {
    override fun invoke(value: String?): Boolean = value?.contains("com.gartemex.siyu.ui.im") == true
}
