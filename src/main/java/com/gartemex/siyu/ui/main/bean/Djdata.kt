/*
 * Carries three nullable strings (account amount, frozen amount and a reason) through a Parcel.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.gartemex.siyu.ui.main.bean

import android.os.Parcel
import android.os.Parcelable

data class Djdata(
    var accountAmount: String? = null,
    var freezeAmount: String? = null,
    var reason: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountAmount)
        parcel.writeString(freezeAmount)
        parcel.writeString(reason)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Djdata> {
        /**
         * Reads back in the order writeToParcel wrote, so reordering either side would silently
         * swap the values.
         */
        override fun createFromParcel(parcel: Parcel): Djdata {
            return Djdata(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Djdata?> {
            return arrayOfNulls(size)
        }
    }

}
