/*
 * Extensions give the display height and width in pixels. The Fragment and View versions call the
 * Context ones. A Fragment returns 0 when it has no context (for height) or no activity (for
 * width).
 */
package cn.kt.baselib.utils

import android.content.Context
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.Fragment

fun Context.screenHeight(): Int {
    val dm = resources.displayMetrics
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).also {
        // This fills the resources' own DisplayMetrics object in place with the default display's
        // metrics, and the height is then read from it.
        it.defaultDisplay.getMetrics(dm)
    }
    return dm.heightPixels
}

fun Fragment.screenHeight(): Int = context?.screenHeight() ?: 0

fun View.screenHeight(): Int = context.screenHeight()

fun Context.screenWidth(): Int = resources.displayMetrics.run {
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).also { it.defaultDisplay.getMetrics(this) }
    widthPixels
}

fun Fragment.screenWidth(): Int = activity?.screenWidth() ?: 0

fun View.screenWidth(): Int = context.screenWidth()
