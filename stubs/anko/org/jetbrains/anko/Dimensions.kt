// Stand-in for Anko commons: dip(), dp to whole pixels by the display density.
@file:JvmName("DimensionsKt")

package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
