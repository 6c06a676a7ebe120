/*
 * Holds five nullable String fields and makes them Parcelable. writeToParcel and
 * CREATOR.createFromParcel must list the fields in the same order, because the parcel holds only
 * values in sequence.
 */
package com.gartemex.siyu.ui.mine.bean

import android.os.Parcel
import android.os.Parcelable

data class LotteryOhBean(
    val userid: String?,
    val nickName: String?,
    val avatar: String?,
    val jewel: String?,
    val onTheList: String?
) : Parcelable {

    /**
     * No presence flags are needed because writeString and readString carry null themselves.
     * Swapping two lines here would silently swap fields such as nickName and avatar.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userid)
        parcel.writeString(nickName)
        parcel.writeString(avatar)
        parcel.writeString(jewel)
        parcel.writeString(onTheList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LotteryOhBean> {
        override fun createFromParcel(parcel: Parcel): LotteryOhBean {
            return LotteryOhBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LotteryOhBean?> {
            return arrayOfNulls(size)
        }
    }
}
