/*
 * Turns an activity into a dialog-style window. It has no title bar and closes when touched
 * outside. After every setContentView it resizes the window to full width and content height, and
 * finish plays the exit animation returned by exitAnim.
 */
package cn.kt.baselib.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import cn.kt.baselib.R

/**
 * 对话框Activity
 */
open class DialogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= 11/* Build.VERSION_CODES.HONEYCOMB*/) {
            setFinishOnTouchOutside(true)
        }
    }

    /**
     * Each setContentView overload below calls this right after setting content. Override it to
     * give the window another size.
     */
    open fun onLayout() {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        onLayout()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        onLayout()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        onLayout()
    }

    override fun portrait(): Boolean {
        return false
    }

    /**
     * Override to pick the exit animation played by finish. Returning 0 or less keeps the default
     * transition.
     */
    open fun exitAnim(): Int {
        return R.anim.fade_out
    }

    /**
     * The exit animation is applied after super.finish, so it belongs to this closing. The enter
     * animation is 0, so the screen underneath gets none.
     */
    override fun finish() {
        super.finish()
        val r = exitAnim()
        if (r > 0) overridePendingTransition(0, r)
    }
}
