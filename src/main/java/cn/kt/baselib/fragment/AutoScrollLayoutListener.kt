/*
 * Scrolls root up while the window's visible bottom sits more than threshold pixels above the root
 * view's full height, so the bottom of scrollToView lines up with that visible edge. When the gap
 * shrinks back to threshold or less, the scroll returns to zero.
 */
package cn.kt.baselib.fragment

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

internal class AutoScrollLayoutListener(
        private val root: View,
        private val threshold: Int,
        private val scrollToView: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    private var offset = 0

    override fun onGlobalLayout() {
        val r = Rect()
        // 计算root底部
        root.getWindowVisibleDisplayFrame(r)
        val height = root.rootView.height
        val diff = height - r.bottom

        if (diff > threshold) {
            val contentViewLocation = IntArray(2)
            scrollToView.getLocationInWindow(contentViewLocation)
            val scrollHeight = contentViewLocation[1] + scrollToView.height - r.bottom

            // The measured position already includes the current scroll, so the new shift is added
            // to it and floored at zero. For example, offset 100 with the view bottom 20px below
            // the edge gives 120.
            offset = (offset + scrollHeight).coerceAtLeast(0)
        } else {
            offset = 0
        }

        root.scrollTo(0, offset)
    }
}
