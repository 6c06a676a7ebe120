/*
 * Packs a record of three optional strings and an optional Long for passing through an Android
 * Parcel. CREATOR hands the Parcel to the secondary constructor. That constructor reads the fields
 * in the same order that writeToParcel writes them, with a presence flag guarding the Long.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class BlackListDetailBean(
    var userCode:String?=null,
    var displayId:String?=null,
    var day: Long?=null,
    var reason:String?=null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Creator<BlackListDetailBean> = object : Creator<BlackListDetailBean> {
            override fun createFromParcel(parcel: Parcel): BlackListDetailBean {
                return BlackListDetailBean(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<BlackListDetailBean?> = arrayOfNulls(size)
        }
    }

    // The nullable day is preceded by a presence flag (1 = present, 0 = null)
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.readLong() else null,
        source.readString(),
    ) {
    }

    /**
     * Returning 0 declares that no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The day flag and value sit between displayId and reason. Moving them on only one side would
     * make the reader take reason's bytes for the flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(userCode)
        dest?.writeString(displayId)
        if (day!=null){
            dest?.writeInt(1)
            dest?.writeLong(day!!)
        }else{
            dest?.writeInt(0)
        }
        dest?.writeString(reason)
    }
}
