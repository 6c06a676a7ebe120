/*
 * The dialog's content is built in code in the init block: a rounded, mostly opaque black panel
 * with a spinner above the message line. The caller supplies the theme, and setMessage is the only
 * way to change the text.
 */
package cn.kt.baselib.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Small loading dialog: a spinner over one line of text, built in code.
 */
class ProgressDialog(context: Context, theme: Int) : Dialog(context, theme) {

    private val tvMessage = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 14f
        gravity = Gravity.CENTER
    }

    init {
        // The padding is 16dp in pixels, for example 32px at density 2; the corner radius is half
        // of it.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                // The alpha 0xCC is about 80% opaque. toInt() is needed because this hex literal
                // is a Long.
                setColor(0xCC000000.toInt())
                cornerRadius = pad / 2f
            }
            addView(ProgressBar(context))
            addView(tvMessage)
        })
    }

    /** An empty message hides the text line. */
    fun setMessage(msg: CharSequence?) {
        tvMessage.text = msg
        tvMessage.visibility = if (msg.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
    }
}
