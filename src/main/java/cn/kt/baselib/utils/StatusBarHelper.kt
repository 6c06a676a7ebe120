package cn.kt.baselib.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Status bar settings of one screen, collected by the chained calls and applied by init():
 * a transparent or coloured bar, dark or light icons, and a title view pushed below the bar.
 */
class StatusBarHelper(private val activity: Activity) {
    private var transparent = false
    private var darkFont = false
    private var color: Int? = null
    private var titleBar: View? = null

    fun transparentStatusBar() = apply { transparent = true }

    fun statusBarDarkFont(dark: Boolean) = apply { darkFont = dark }

    fun statusBarColor(@ColorRes colorRes: Int) = apply { color = ContextCompat.getColor(activity, colorRes) }

    fun titleBar(view: View?) = apply { titleBar = view }

    fun init() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var flags = window.decorView.systemUiVisibility
        if (transparent || titleBar != null) {
            // The content is drawn under the bar; the title view takes the bar height as padding.
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = color ?: Color.TRANSPARENT
        } else {
            color?.let { window.statusBarColor = it }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            flags = if (darkFont) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        window.decorView.systemUiVisibility = flags
        titleBar?.let { v ->
            // Applied once per view, so repeated init() calls do not add the height again.
            if (padded.put(v, true) == null) {
                val h = statusBarHeight()
                v.setPadding(v.paddingLeft, v.paddingTop + h, v.paddingRight, v.paddingBottom)
                v.layoutParams?.let { lp -> if (lp.height > 0) { lp.height += h; v.layoutParams = lp } }
            }
        }
    }

    private fun statusBarHeight(): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    private companion object {
        // Title views that already got the bar height.
        val padded = java.util.WeakHashMap<View, Boolean>()
    }
}
