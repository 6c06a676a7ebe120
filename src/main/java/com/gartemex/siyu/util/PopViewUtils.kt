/*
 * Positions a PopupWindow against an anchor view through showAsDropDown offsets. Every offset is
 * built from the content view's measured width and height, so the content must already be
 * measured, or those sizes read as 0.
 */
package com.gartemex.siyu.util

import android.content.Context
import android.view.View
import android.widget.PopupWindow

import com.gartemex.siyu.LApplication
import com.hbzhou.open.flowcamera.util.ScreenUtils

object PopViewUtils {

    /**
     *
     * 设置弹出popWindow的位置
     *
     */
    fun setPopViewPosition(view: View, popView: PopupWindow): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]

        var drawUp = true
        val popHeight = popView.contentView.measuredHeight
        val popWidth = popView.contentView.measuredWidth

        //获取屏幕宽度
        val screenWidth = ScreenUtils.getScreenWidth(LApplication.app)

        // For example, a 1080 screen and a 600 popup place the popup at screen x 240, so xOff is
        // 240 minus the anchor's left edge.
        val xOff = (screenWidth - popWidth) / 2 - x

        var yOff = 0
        //判断是否从上面弹出
        if (y < popHeight + ScreenUtils.getScreenHeight(LApplication.app) / 10) {
            drawUp = false
        } else {
            drawUp = true
            // showAsDropDown measures from the anchor's bottom, so subtracting the anchor height
            // and the popup height puts the popup's bottom at the anchor's top.
            yOff = -view.height - popHeight
        }
        popView.showAsDropDown(view, xOff, yOff)
        return drawUp
    }

    /**
     *
     * 设置popWindow的位置在 view的正上方
     *
     */
    fun showAsDropUP(view: View, popWindow: PopupWindow) {
        // The x offset centres the popup over the anchor: a 200px anchor and a 100px popup give
        // 50.
        popWindow.showAsDropDown(
            view,
            (view.width - popWindow.contentView.measuredWidth) / 2,
            -view.height - popWindow.contentView.measuredHeight
        )
    }

    /**
     * 在view的下方显示popwindow，并向左偏移自身宽度的一半
     * @param view View
     * @param popView PopupWindow
     */
    fun showAsDropDown(view: View, popView: PopupWindow) {
        popView.showAsDropDown(
            view,
            -(popView.contentView.measuredWidth / 2),
            0
        )
    }
}
