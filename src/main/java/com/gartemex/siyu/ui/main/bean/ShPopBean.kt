/*
 * A time and price pair that can travel inside a Parcel.
 */
package com.gartemex.siyu.ui.main.bean

import android.os.Parcel
import android.os.Parcelable

class ShPopBean(var time: String? = "7天", var price: String = "52000") : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes time and then price; createFromParcel must read them back in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(time)
        parcel.writeString(price)
    }

    companion object CREATOR : Parcelable.Creator<ShPopBean> {
        /**
         * Price is non-null, so the value read for it is asserted with !!.
         */
        override fun createFromParcel(parcel: Parcel): ShPopBean =
            ShPopBean(parcel.readString(), parcel.readString()!!)

        override fun newArray(size: Int): Array<ShPopBean?> = arrayOfNulls(size)
    }
}
