/*
 * Hand-written Parcelable of a diamond string and an int frequency, read back in write order. The
 * !! on readString holds because diamond is a non-null String when it is written.
 */
package com.gartemex.siyu.ui.main.bean

import android.os.Parcel
import android.os.Parcelable

data class CjZjBean(
    var diamond: String = "0",
    var frequency: Int = 0,
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(diamond)
        parcel.writeInt(frequency)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CjZjBean> {
        override fun createFromParcel(parcel: Parcel): CjZjBean {
            return CjZjBean(
                parcel.readString()!!,
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<CjZjBean?> {
            return arrayOfNulls(size)
        }
    }
}
