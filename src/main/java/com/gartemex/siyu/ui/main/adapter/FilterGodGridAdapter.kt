/*
 * Shows the god filter options as a grid that mixes two kinds of row. Each row's view comes from
 * the provider matching its type. Type -1 rows stretch across the full grid width.
 */
package com.gartemex.siyu.ui.main.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.gartemex.siyu.ui.main.adapter.provider.FilterGodContentProvider
import com.gartemex.siyu.ui.main.adapter.provider.FilterGodTitleProvider
import com.gartemex.siyu.ui.main.bean.FilterBean

class FilterGodGridAdapter(mData: ArrayList<FilterBean>) :
    BaseProviderMultiAdapter<FilterBean>(mData) {

    init {
        addItemProvider(FilterGodTitleProvider())
        addItemProvider(FilterGodContentProvider())
    }

    override fun getItemType(data: List<FilterBean>, position: Int): Int {
        // A null type maps to view type 0.
        return data[position].type ?: 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches. spanCount is captured at that moment, so a later change of column count is not
        // picked up.
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.apply {
                val spanCount = this.spanCount
                // For example, with 3 columns a type -1 item takes all 3 spans, while every other
                // item takes 1.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (data[position].type == -1) {
                            spanCount
                        } else {
                            1
                        }
                    }
                }
            }
        }
    }
}
