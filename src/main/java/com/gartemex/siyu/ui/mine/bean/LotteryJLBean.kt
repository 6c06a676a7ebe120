/*
 * Holds twelve nullable fields and makes them Parcelable, with writeToParcel and
 * CREATOR.createFromParcel sharing one field order. giftId is the only Int. It is written as a 1
 * or 0 presence flag, followed by the value when present. Every other field is a String written
 * directly.
 */
package com.gartemex.siyu.ui.mine.bean

import android.os.Parcel
import android.os.Parcelable

data class LotteryJLBean(
    val userId: String?,
    val giftId: Int?,
    val state: String?,
    val sourceId: String?,
    val giftNum: String?,
    val surplusNum: String?,
    val createTime: String?,
    val updateTime: String?,
    val giftName: String?,
    val showImg: String?,
    val fragmentExchangeQuota: String?,
    val jewelExchangeQuota: String?
) : Parcelable {

    /**
     * The reader expects a string, then the giftId flag, then ten strings, so moving giftId from
     * second place would misalign every field after it. For example, giftId = 7 writes userId, 1,
     * 7, state and so on, while giftId = null writes userId, 0, state and so on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        if (giftId != null) {
            parcel.writeInt(1)
            parcel.writeInt(giftId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(state)
        parcel.writeString(sourceId)
        parcel.writeString(giftNum)
        parcel.writeString(surplusNum)
        parcel.writeString(createTime)
        parcel.writeString(updateTime)
        parcel.writeString(giftName)
        parcel.writeString(showImg)
        parcel.writeString(fragmentExchangeQuota)
        parcel.writeString(jewelExchangeQuota)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LotteryJLBean> {
        override fun createFromParcel(parcel: Parcel): LotteryJLBean {
            // Nullable ints are written as a presence flag followed by the value
            return LotteryJLBean(
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LotteryJLBean?> {
            return arrayOfNulls(size)
        }
    }
}
