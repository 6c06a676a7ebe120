/*
 * RecyclerView holder whose getView finds a child by id once with findViewById and afterwards
 * returns it from a SparseArray cache. setText returns the holder so calls can be chained.
 */
package cn.kt.baselib.adapter.util

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView holder that caches its child views by id.
 */
open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T = (views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as T

    fun setText(id: Int, text: CharSequence?): ViewHolder = apply { getView<TextView>(id).text = text }
}
