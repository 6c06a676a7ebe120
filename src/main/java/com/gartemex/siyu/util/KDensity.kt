/*
 * Converts between dp or sp and pixels using the system display metrics, which are read once when
 * these top-level properties are initialized.
 */
package com.gartemex.siyu.util

import android.content.res.Resources

private val density = Resources.getSystem().displayMetrics.density
private val scaleDensity = Resources.getSystem().displayMetrics.scaledDensity
val appWidth = Resources.getSystem().displayMetrics.widthPixels
val appHeight = Resources.getSystem().displayMetrics.heightPixels

/**
 * Adding 0.5 before truncation rounds to the nearest pixel for non-negative values: 3 dp at
 * density 2.75 gives 8.25 + 0.5, so 8 px.
 */
val Int.dp2px: Int
    get() = (this * density + 0.5).toInt()

val Int.sp2px: Int
    get() = (this * scaleDensity + 0.5).toInt()

val Int.px2dp: Float
    get() = (this / density).toFloat()

val Int.px2sp: Float
    get() = (this / scaleDensity).toFloat()

val Float.dp2px: Int
    get() = (this * density + 0.5).toInt()

val Float.dp2pxf: Float
    get() = (this * density).toFloat()

val Float.sp2px: Int
    get() = (this * scaleDensity + 0.5).toInt()

val Float.px2dp: Float
    get() = (this / density).toFloat()

val Float.px2sp: Float
    get() = (this / scaleDensity).toFloat()
