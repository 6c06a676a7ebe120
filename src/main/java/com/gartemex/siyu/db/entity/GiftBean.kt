/*
 * Describes one gift both as a row of the gift table keyed by showId and as a Parcelable that can
 * be passed between Android components. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order, so a field added to one must be added to the other at
 * the same position.
 */
package com.gartemex.siyu.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "gift")
data class GiftBean(@PrimaryKey @ColumnInfo(name = "showId") val showId: String = "") :
    Serializable, Parcelable {
    /**
     * Not stored in the table, yet it is carried through the parcel, so a gift stays selected when
     * it is passed on.
     */
    @Ignore
    var selected: Boolean = false

    var name: String? = ""
    var gradeId: String? = ""
    var showImg: String? = ""
    var effectImg: String? = ""
    var fragmentExchangeQuota: Int? = 0
    var jewelExchangeQuota: Double? = 0.0
    var priceQuota: Double? = 0.0
    var giftNum: String? = "0"

    @ColumnInfo(name = "type")
    var type: String? = "ORDINARY"//礼物类型

    constructor(parcel: Parcel) : this(parcel.readString() ?: "") {
        selected = parcel.readByte() != 0.toByte()
        name = parcel.readString()
        gradeId = parcel.readString()
        showImg = parcel.readString()
        effectImg = parcel.readString()
        // A null number comes back as 0 or 0.0, because writeToParcel writes those values in place
        // of null.
        fragmentExchangeQuota = parcel.readInt()
        jewelExchangeQuota = parcel.readDouble()
        priceQuota = parcel.readDouble()
        giftNum = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(showId)
        parcel?.writeByte(if (selected) 1 else 0)
        parcel?.writeString(name)
        parcel?.writeString(gradeId)
        parcel?.writeString(showImg)
        parcel?.writeString(effectImg)
        parcel?.writeInt(fragmentExchangeQuota ?: 0)
        parcel?.writeDouble(jewelExchangeQuota ?: 0.0)
        parcel?.writeDouble(priceQuota ?: 0.0)
        parcel?.writeString(giftNum ?: "0")
        parcel?.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR field, and naming the companion CREATOR
     * provides that field.
     */
    companion object CREATOR : Parcelable.Creator<GiftBean> {
        override fun createFromParcel(parcel: Parcel): GiftBean {
            return GiftBean(parcel)
        }

        override fun newArray(size: Int): Array<GiftBean?> {
            return arrayOfNulls(size)
        }
    }

}
