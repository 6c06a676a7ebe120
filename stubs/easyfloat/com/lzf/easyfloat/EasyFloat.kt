// Stand-in for EasyFloat: app-wide floating windows added to the WindowManager, kept by tag.
package com.lzf.easyfloat

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView

class EasyFloat private constructor(private val context: Context) {
    private var layoutId = 0
    private var invokeView: OnInvokeView? = null
    private var tag: String = DEFAULT_TAG
    private var showPattern = ShowPattern.CURRENT_ACTIVITY
    private var gravity = Gravity.END or Gravity.CENTER_VERTICAL
    private var offsetX = 0
    private var offsetY = 0
    private val callbacks = FloatCallbacks()

    fun setLayout(layoutId: Int, invokeView: OnInvokeView? = null) = apply { this.layoutId = layoutId; this.invokeView = invokeView }
    fun setTag(tag: String?) = apply { this.tag = tag ?: DEFAULT_TAG }
    fun setShowPattern(pattern: ShowPattern) = apply { showPattern = pattern }
    fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply { this.gravity = gravity; this.offsetX = offsetX; this.offsetY = offsetY }
    fun registerCallback(builder: FloatCallbacks.Builder.() -> Unit) = apply { callbacks.Builder().builder() }

    /** Inflates the layout, hands it to the invoke callback and adds it to the window; the result callback hears how it went. */
    fun show() {
        val result = callbacks.createdResult
        floats[tag]?.let { (_, old) -> if (!old.isAttachedToWindow) floats.remove(tag) }
        if (floats.containsKey(tag)) {
            result?.invoke(false, "a float with tag $tag is already shown", null)
            return
        }
        try {
            val view = LayoutInflater.from(context).inflate(layoutId, null)
            invokeView?.invoke(view)
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val type = if (showPattern == ShowPattern.CURRENT_ACTIVITY) WindowManager.LayoutParams.TYPE_APPLICATION
            else if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
            // The float gets no touch handling, so it stays where gravity and offsets put it,
            // unlike EasyFloat's floats, which can be dragged by default.
            val lp = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            ).also { it.gravity = gravity; it.x = offsetX; it.y = offsetY }
            // Unlike EasyFloat, this stub requests no overlay permission: for a system overlay
            // type without it, addView throws and the result callback hears false with the error
            // text.
            wm.addView(view, lp)
            floats[tag] = wm to view
            result?.invoke(true, null, view)
        } catch (e: Exception) {
            result?.invoke(false, e.toString(), null)
        }
    }

    companion object {
        private const val DEFAULT_TAG = "default"
        private val floats = HashMap<String, Pair<WindowManager, View>>()

        @JvmStatic
        fun with(context: Context) = EasyFloat(context)

        @JvmStatic
        @JvmOverloads
        fun dismissAppFloat(tag: String? = null): Boolean {
            val (wm, view) = floats.remove(tag ?: DEFAULT_TAG) ?: return false
            return try {
                wm.removeView(view); true
            } catch (e: Exception) {
                false
            }
        }

        @JvmStatic
        fun appFloatIsShow(tag: String? = null): Boolean = floats.containsKey(tag ?: DEFAULT_TAG)
    }
}
