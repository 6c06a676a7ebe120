/*
 * Carries one nullable state string and makes it Parcelable by hand, writing and reading that
 * single string.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable

data class isFirstCzBean(
        val state: String? = null
) : Parcelable { // 是否首充

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is isFirstCzBean) {
            return false
        }

        return state == other.state
    }

    override fun hashCode(): Int {
        return state?.hashCode() ?: 0
    }

    /**
     * Writes only state, and createFromParcel reads back exactly one string, so both must change
     * together if fields are added.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(state)
    }

    /**
     * The companion object is named CREATOR because Android looks up a Parcelable's creator by
     * that field name.
     */
    companion object CREATOR : Parcelable.Creator<isFirstCzBean> {
        override fun createFromParcel(parcel: Parcel): isFirstCzBean {
            return isFirstCzBean(parcel.readString())
        }

        override fun newArray(size: Int): Array<isFirstCzBean?> {
            return arrayOfNulls(size)
        }
    }
}
