/*
 * Null-safe visibility setters; a null view is left as it is. The plain functions let Java pass
 * the view as an argument.
 */
package cn.kt.baselib.utils

import android.view.View

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

@JvmName("visibleOf")
fun visible(view: View?) = view.visible()

@JvmName("goneOf")
fun gone(view: View?) = view.gone()

@JvmName("invisibleOf")
fun invisible(view: View?) = view.invisible()
