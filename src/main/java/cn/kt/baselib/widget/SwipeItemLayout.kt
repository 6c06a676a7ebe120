package cn.kt.baselib.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * List row that slides left to show a menu: the first child is the row's content, the other
 * children are laid out side by side to its right as the menu. Swiping is driven by an
 * OnSwipeItemTouchListener added to the RecyclerView.
 */
class SwipeItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var animator: ValueAnimator? = null

    /** Total width of the menu children. */
    val menuWidth: Int
        get() = (1 until childCount).sumOf { getChildAt(it).measuredWidth }

    val isOpen: Boolean
        get() = scrollX > 0

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        var x = width
        for (i in 1 until childCount) {
            val c = getChildAt(i)
            c.layout(x, 0, x + c.measuredWidth, c.measuredHeight)
            x += c.measuredWidth
        }
    }

    fun dragBy(dx: Int) {
        animator?.cancel()
        scrollTo((scrollX + dx).coerceIn(0, menuWidth), 0)
    }

    fun open() = settle(menuWidth)

    fun close() = settle(0)

    private fun settle(to: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(scrollX, to).setDuration(200).apply {
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    /** Decides which rows may be swiped. */
    interface SwipeHelper {
        fun canSwipe(view: View?): Boolean
    }

    /**
     * Swipes the rows of a RecyclerView: a horizontal drag on a row moves it, release opens it
     * past half the menu width and closes it otherwise; touching another row closes the open one.
     */
    class OnSwipeItemTouchListener(context: Context?, private val helper: SwipeHelper? = null) : RecyclerView.OnItemTouchListener {
        private val slop = context?.let { ViewConfiguration.get(it).scaledTouchSlop } ?: 8
        private var target: SwipeItemLayout? = null
        private var opened: SwipeItemLayout? = null
        private var downX = 0f
        private var downY = 0f
        private var lastX = 0f
        private var dragging = false

        private fun find(v: View?): SwipeItemLayout? = when (v) {
            is SwipeItemLayout -> v
            is ViewGroup -> (0 until v.childCount).map { v.getChildAt(it) }.firstOrNull { it is SwipeItemLayout } as SwipeItemLayout?
            else -> null
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x; downY = e.y; lastX = e.x; dragging = false
                    val child = rv.findChildViewUnder(e.x, e.y)
                    target = if (helper?.canSwipe(child) != false) find(child) else null
                    val open = opened
                    if (open != null && open !== target) {
                        open.close()
                        opened = null
                        return true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = e.x - downX
                    if (target != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.y - downY)) {
                        dragging = true
                        lastX = e.x
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                        return true
                    }
                }
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val t = target ?: return
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> if (dragging) {
                    t.dragBy((lastX - e.x).toInt())
                    lastX = e.x
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (t.scrollX > t.menuWidth / 2) { t.open(); opened = t } else { t.close(); if (opened === t) opened = null }
                    dragging = false
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
