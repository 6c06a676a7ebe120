/*
 * Holds fourteen nullable fields (four Int, ten String) and lets them travel between Android
 * components through a Parcel. writeToParcel writes the fields in declaration order, and
 * CREATOR.createFromParcel rebuilds an instance by reading them back in exactly that order, so
 * together the two methods define the parcel layout. Each Int is preceded by a flag so that null
 * survives the round trip.
 */
package com.gartemex.siyu.ui.mine.bean

import android.os.Parcel
import android.os.Parcelable

data class LotteryGiffDhJgBean(
    val id: Int?,
    val name: String?,
    val type: String?,
    val showImg: String?,
    val effectImg: String?,
    val priceQuota: Int?,
    val baseRate: Int?,
    val plusRate: Int?,
    val fragmentExchangeQuota: String?,
    val jewelExchangeQuota: String?,
    val state: String?,
    val number: String?,
    val adminDelete: String?,
    val createTime: String?
) : Parcelable {

    /**
     * A Parcel stores no field names, so this write order is the format. Any field added, removed
     * or moved must change createFromParcel the same way, or every later read gets the wrong
     * value. For id = 5 the parcel gets 1 then 5; for id = null it gets only 0, and the reader
     * then reads no value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        // Strings need no flag because writeString records null itself.
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(showImg)
        parcel.writeString(effectImg)
        // priceQuota, baseRate and plusRate use the same flag scheme as id.
        if (priceQuota != null) {
            parcel.writeInt(1)
            parcel.writeInt(priceQuota)
        } else {
            parcel.writeInt(0)
        }
        if (baseRate != null) {
            parcel.writeInt(1)
            parcel.writeInt(baseRate)
        } else {
            parcel.writeInt(0)
        }
        if (plusRate != null) {
            parcel.writeInt(1)
            parcel.writeInt(plusRate)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(fragmentExchangeQuota)
        parcel.writeString(jewelExchangeQuota)
        parcel.writeString(state)
        parcel.writeString(number)
        parcel.writeString(adminDelete)
        parcel.writeString(createTime)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LotteryGiffDhJgBean> {
        override fun createFromParcel(parcel: Parcel): LotteryGiffDhJgBean {
            // Nullable ints are written as a presence flag followed by the value
            return LotteryGiffDhJgBean(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LotteryGiffDhJgBean?> {
            return arrayOfNulls(size)
        }
    }
}
