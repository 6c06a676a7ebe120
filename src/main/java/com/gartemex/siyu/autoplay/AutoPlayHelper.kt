package com.gartemex.siyu.autoplay

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/**
 * Picks the list item that plays: once scrolling stops, among the visible holders that implement
 * [IAutoPlay] whose play view shows at least [visiblePercent] % of its height, the one nearest the
 * list's centre ([MODE_PLAY_CENTER]) or the first one ([MODE_PLAY_FIRST]) is activated; scrolling
 * deactivates it again.
 */
class AutoPlayHelper(private val visiblePercent: Int, private val mode: Int) {
    private var active: IAutoPlay? = null

    fun onActiveWhenNoScrolling(recyclerView: RecyclerView) {
        var best: IAutoPlay? = null
        var bestDistance = Int.MAX_VALUE
        val center = recyclerView.height / 2
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? IAutoPlay ?: continue
            val view = holder.getAutoPlayView() ?: continue
            val rect = Rect()
            if (view.height == 0 || !view.getLocalVisibleRect(rect)) continue
            if (rect.height() * 100 < view.height * visiblePercent) continue
            val location = IntArray(2).also { view.getLocationInWindow(it) }
            val listLocation = IntArray(2).also { recyclerView.getLocationInWindow(it) }
            val distance = if (mode == MODE_PLAY_FIRST) i
            else Math.abs(location[1] - listLocation[1] + view.height / 2 - center)
            if (distance < bestDistance) {
                bestDistance = distance
                best = holder
            }
        }
        if (best !== active) {
            active?.deactivate()
            active = best
            best?.setActive()
        }
    }

    fun onScrolledAndDeactivate() {
        active?.deactivate()
        active = null
    }

    companion object {
        const val MODE_PLAY_FIRST = 0
        const val MODE_PLAY_CENTER = 1
    }
}
