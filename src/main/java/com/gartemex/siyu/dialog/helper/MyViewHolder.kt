package com.gartemex.siyu.dialog.helper

import android.util.SparseArray
import android.view.View

/**
 * View cache of a MyBaseLDialog's content: each child is looked up once by id.
 */
class MyViewHolder private constructor(private val convertView: View) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T {
        var view: View? = views.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as T
    }

    companion object {
        fun create(view: View) = MyViewHolder(view)
    }
}
