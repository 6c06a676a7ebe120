/*
 * Carries a bill entry's nullable createTime, jewel and currency across Parcels, writing each one
 * as an int presence flag followed by the value only when it is non-null.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable

data class UnionBillBean(
    var createTime: Long? = null,
    var jewel: Double? = null,
    var currency: Double? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val tmpCreateTime = createTime
        // For example, createTime=null and jewel=2.5 write 0, then 1 and 2.5, then the currency
        // flag.
        if (tmpCreateTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(tmpCreateTime)
        } else {
            parcel.writeInt(0)
        }
        val tmpJewel = jewel
        if (tmpJewel != null) {
            parcel.writeInt(1)
            parcel.writeDouble(tmpJewel)
        } else {
            parcel.writeInt(0)
        }
        val tmpCurrency = currency
        if (tmpCurrency != null) {
            parcel.writeInt(1)
            parcel.writeDouble(tmpCurrency)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UnionBillBean> {
        override fun createFromParcel(parcel: Parcel): UnionBillBean {
            return UnionBillBean(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null
            )
        }

        override fun newArray(size: Int): Array<UnionBillBean?> {
            return arrayOfNulls(size)
        }
    }
}
