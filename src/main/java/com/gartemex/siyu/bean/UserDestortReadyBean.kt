/*
 * Holds five nullable string fields, each defaulting to null, and passes them through Android
 * Parcels. The fields are written and read in declaration order, and the read values go
 * positionally into the constructor.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable

data class UserDestortReadyBean(
        val loginOut: String? = null,
        val seal: String? = null,
        val unFinishOrder: String? = null,
        val unFinishShop: String? = null,
        val wealthy: String? = null
) : Parcelable {

    /**
     * This write order must stay aligned with the constructor parameter order, or createFromParcel
     * assigns values to the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loginOut)
        parcel.writeString(seal)
        parcel.writeString(unFinishOrder)
        parcel.writeString(unFinishShop)
        parcel.writeString(wealthy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserDestortReadyBean> {
            override fun createFromParcel(parcel: Parcel): UserDestortReadyBean {
                // Fields are read in the same order writeToParcel writes them
                return UserDestortReadyBean(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<UserDestortReadyBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
