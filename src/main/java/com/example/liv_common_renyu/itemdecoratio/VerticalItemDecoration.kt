package com.example.liv_common_renyu.itemdecoratio

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list spacing in pixels: every item but the first gets mSpacing above it.
 */
class VerticalItemDecoration(
    var mSpacing: Int//指定间距
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = if (parent.getChildAdapterPosition(view) > 0) mSpacing else 0
    }
}
