/*
 * Wraps every screen's content in a shared title bar layout. Each setContentView overload first
 * sets activty_base_title and then places the caller's content inside root_layout. After that it
 * turns the left text view into a back button. The title views are looked up lazily, so they must
 * not be touched before setContentView.
 */
package cn.kt.baselib.activity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.kt.baselib.R

/**
 * 具有标题样式
 */
open class TitleActivity : BaseActivity() {

    /**
     * The lookup runs on first access and is cached. That first access must come after
     * setContentView has inflated the title layout.
     */
    protected open val titleLayout: View by lazy { findViewById<View>(R.id.titleLayout) }

    protected open val tv_left: TextView by lazy { findViewById<TextView>(R.id.tv_left) }

    protected open val tv_title: TextView by lazy { findViewById<TextView>(R.id.tv_title) }

    open val tv_right: TextView by lazy { findViewById<TextView>(R.id.tv_right) }

    val rootLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.root_layout) }

    private fun initLeft() {
        tv_left.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_back, 0, 0, 0)
        tv_left.setOnClickListener { onBackPressed() }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activty_base_title)
        // With attachToRoot true, the caller's layout becomes a child of rootLayout, so its root
        // gets LinearLayout params.
        layoutInflater.inflate(layoutResID, rootLayout, true)
        initLeft()
    }

    /**
     * Writes into the title bar view instead of the window title. It therefore relies on
     * setContentView having run first.
     */
    override fun setTitle(title: CharSequence?) {
        tv_title.text = title
    }

    override fun setContentView(view: View?) {
        super.setContentView(R.layout.activty_base_title)
        // A null view still produces the title bar and the back button, just with an empty body.
        if (view != null) rootLayout.addView(view)
        initLeft()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(R.layout.activty_base_title)
        // The view is added only when both view and params are non-null. Otherwise the body stays
        // empty.
        if (view != null && params != null) {
            rootLayout.addView(view, params)
        }
        initLeft()
    }
}
