/*
 * Caches the child views of one row view by id, so `getView` runs `findViewById` at most once per
 * id that is found.
 */
package cn.kt.baselib.utils

import android.util.SparseArray
import android.view.View

/**
 * SparseArray 作用：
 * ViewHolder内部会存储SparseArray，SparseArray内部会记录每一个convertView内部的子view，
 * 通过viewId，调用findViewById去获取指定的view，当通过viewId找到这个view后，
 * 会将这个view存储到SparseArray中，当下次再去调用的时候，会去SparseArray中取指定viewId，
 * 取得到就不用调用findviewById，取不到调用findviewById方法，提高了ListView 的效率
 */

class ViewHolder private constructor(private val convertView: View) {
    private val views: SparseArray<View> = SparseArray()

    /**
     * `T` is chosen by the caller, and the unchecked cast means a wrong type fails only where the
     * result is used. An id that is not found caches null, so it is looked up again on the next
     * call.
     */
    fun <T : View> getView(viewId: Int): T {
        var view: View? = views.get(viewId)

        if (view == null) {
            view = convertView.findViewById<View>(viewId)
            views.put(viewId, view)
        }

        return view as T
    }
    companion object {
        fun create(view: View): ViewHolder {
            return ViewHolder(view)
        }
    }
}
