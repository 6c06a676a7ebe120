/*
 * On a tap the tabs are recoloured, the fragment for that index is shown in the container, and the
 * listener is told the index. Fragments are made lazily from class names through the
 * FragmentManager's factory, then only hidden and shown again, found by their index tag.
 * setFragmentManager and setContainerView must be called before switching does more than recolour.
 * The home cell also holds the hidden back-to-top button, and the message cell holds an unread
 * badge.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gartemex.siyu.R
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * The main screen's bottom tabs. Each tab shows its fragment (tagged with the tab index) in the
 * container view; the home tab turns into a "back to top" button (ll_bottom_start, index -2) while
 * the home page is scrolled down.
 */
class BottomMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Indexed like titles; the fragment for index i is added under the tag i.toString().
     */
    private val fragments = arrayOf(
        "com.gartemex.siyu.ui.main.fragment.HomePageFragment",
        "com.gartemex.siyu.ui.main.fragment.AccompanyPlayFragment",
        "com.gartemex.siyu.ui.main.fragment.ChatRoomMainFragment",
        "com.gartemex.siyu.ui.main.fragment.ChatMessageFragment",
        "com.gartemex.siyu.ui.main.fragment.MineFragment"
    )
    private val titles = arrayOf("首页", "陪玩", "聊天室", "消息", "我的")
    private val tabs = ArrayList<TextView>()
    private val startTop: LinearLayout
    private val badge: TextView
    private var fm: FragmentManager? = null
    private var containerId = 0
    /**
     * Stays -1 until the first switch, which finds no fragment tagged "-1" and so hides nothing.
     */
    private var current = -1
    private var listener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.WHITE)
        val pad = dp(8)
        titles.forEachIndexed { index, title ->
            val cell = FrameLayout(context)
            val tv = TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(0, pad, 0, pad)
                setOnClickListener { select(index); listener?.invoke(index) }
            }
            tabs.add(tv)
            cell.addView(tv, FrameLayout.LayoutParams(-1, -1))
            addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Added below into tab 0's FrameLayout, filling the cell over the text, so while visible
        // it takes the taps in that cell.
        startTop = LinearLayout(context).apply {
            id = R.id.ll_bottom_start
            gravity = Gravity.CENTER
            visibility = View.GONE
            addView(TextView(context).apply { text = "↑" })
            setOnClickListener {
                LiveEventBus.get("START_TOP", String::class.java).post("")
                listener?.invoke(-2)
            }
        }
        (tabs[0].parent as FrameLayout).addView(startTop, FrameLayout.LayoutParams(-1, -1))
        badge = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            gravity = Gravity.CENTER
            setPadding(dp(4), 0, dp(4), 0)
            background = GradientDrawable().apply { setColor(Color.RED); cornerRadius = dp(8).toFloat() }
            visibility = View.GONE
        }
        (tabs[3].parent as FrameLayout).addView(badge, FrameLayout.LayoutParams(-2, dp(16), Gravity.TOP or Gravity.END))
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    fun setFragmentManager(fragmentManager: FragmentManager) {
        fm = fragmentManager
    }

    fun setContainerView(container: View) {
        containerId = container.id
    }

    fun setBottomViewClickListener(l: (Int) -> Unit) {
        listener = l
    }

    fun showHomePage() = select(0)

    fun showMessage() = select(3)

    /** true while the home page is scrolled away from its top */
    fun changeStartTopVisible(flag: Boolean) {
        // Shown only while the home tab is current: a call with true while the message tab (3) is
        // shown still hides it.
        startTop.visibility = if (flag && current == 0) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the tab text taking part in layout while the button
        // covers it.
        tabs[0].visibility = if (startTop.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    fun showMessageCount(count: Int) {
        // 150 unread shows "99+" and 7 shows "7"; zero or less hides the badge.
        badge.text = if (count > 99) "99+" else count.toString()
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun select(index: Int) {
        tabs.forEachIndexed { i, tv -> tv.setTextColor(if (i == index) Color.BLACK else Color.GRAY) }
        // Switching to any other tab always brings back the plain home tab.
        if (index != 0) changeStartTopVisible(false)
        val fm = fm ?: return
        // Without a manager or a container id, or when the tab is already current, only the
        // colours change and current keeps its value.
        if (index == current || containerId == 0) return
        val ft = fm.beginTransaction()
        fm.findFragmentByTag(current.toString())?.let { ft.hide(it) }
        val shown: Fragment? = fm.findFragmentByTag(index.toString())
        if (shown != null) ft.show(shown)
        else ft.add(containerId, fm.fragmentFactory.instantiate(context.classLoader, fragments[index]), index.toString())
        // commitAllowingStateLoss lets a switch go through after the activity has saved its state;
        // such a change can be lost if that state is restored.
        ft.commitAllowingStateLoss()
        current = index
    }
}
