package com.gartemex.siyu.util

/** [value] dp in pixels. */
@JvmName("dp2pxOf")
fun getDp2px(value: Int): Int = value.dp2px

fun Int.getDp2px(): Int = dp2px

/** [value] sp in pixels, for text sizes. */
fun getSp2px(value: Int): Float = value.sp2px.toFloat()
