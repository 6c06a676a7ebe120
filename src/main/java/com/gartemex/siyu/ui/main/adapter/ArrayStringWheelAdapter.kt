/*
 * Adapts an ArrayList for a wheel picker: the item count is the list size, indexOf returns -1 for
 * absent items, and getItem returns null for any index outside 0 until size instead of throwing.
 */
package com.gartemex.siyu.ui.main.adapter

import com.contrarywind.adapter.WheelAdapter

class ArrayStringWheelAdapter<T>(val mData: ArrayList<T>): WheelAdapter<T> {

    override fun indexOf(`object`: T): Int {
        return mData.indexOf(`object`)
    }

    override fun getItemsCount(): Int {
        return mData.size
    }

    override fun getItem(index: Int): T? {
        return when {
            index in 0 until mData.size -> mData[index]
            else -> null
        }
    }

}
