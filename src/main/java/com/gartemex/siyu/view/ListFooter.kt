/*
 * A SmartRefreshLayout load-more footer whose only content is a horizontally centered
 * MonIndicator. It returns itself as the footer view and asks for the Translate spinner style. It
 * ignores colors, drag movement, release and state changes, and it reports no support for the
 * no-more-data state or horizontal drag. Only onFinish gives a real value: the delay in
 * milliseconds before the footer closes.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

import androidx.annotation.ColorInt

import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class ListFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), RefreshFooter {

    init {
        // The indicator is the footer's only child, wrapped to its own size.
        val flip = MonIndicator(context)
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        addView(flip, lp)

    }

    override fun getView(): ListFooter {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate //指定为平移，不能null
    }

    override fun setPrimaryColors(@ColorInt vararg colors: Int) {
    }

    override fun onInitialized(
        kernel: RefreshKernel,
        height: Int,
        maxDragHeight: Int
    ) {
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
    }

    override fun onReleased(
        refreshLayout: RefreshLayout,
        height: Int,
        maxDragHeight: Int
    ) {
    }

    override fun onStartAnimator(
        refreshLayout: RefreshLayout,
        height: Int,
        maxDragHeight: Int
    ) {
    }

    override fun onFinish(
        refreshLayout: RefreshLayout,
        success: Boolean
    ): Int {
        // The layout waits this many milliseconds after loading finishes before it closes the
        // footer, whether or not the load succeeded.
        return 300
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        // Returning false tells the layout that this footer has no display for the no-more-data
        // state.
        return false
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }
}
