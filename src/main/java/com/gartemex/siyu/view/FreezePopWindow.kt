package com.gartemex.siyu.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.gartemex.siyu.net.FinanceType
import com.gartemex.siyu.ui.main.bean.Djdata

/**
 * Small pop-up under the wallet's freeze icon: the frozen amount and why it is frozen.
 * type is the wallet (gold or coins) the data belongs to. location is the anchor's screen position (already shifted by the caller); its x moves the pop-up.
 */
class FreezePopWindow(context: Context, location: IntArray, djData: Djdata, type: FinanceType?) :
    PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    // the caller moved location[0] left of the anchor: keep that shift for the drop-down
    private val xOffset = location.getOrElse(0) { 0 }

    init {
        val pad = (10 * context.resources.displayMetrics.density).toInt()
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply { setColor(0xCC000000.toInt()); cornerRadius = pad / 2f }
            for (line in listOf(djData.freezeAmount ?: "0", djData.reason ?: "")) {
                if (line.isNotEmpty()) addView(TextView(context).apply { setTextColor(Color.WHITE); text = line })
            }
        }
        isOutsideTouchable = true
        isFocusable = true
    }

    override fun showAsDropDown(anchor: android.view.View) {
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        super.showAsDropDown(anchor, xOffset - loc[0], 0)
    }
}
