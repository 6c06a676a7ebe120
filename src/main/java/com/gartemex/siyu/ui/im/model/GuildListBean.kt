/*
 * Carries a guild's id, show id and name as nullable strings, and writes and reads them through a
 * Parcel so Android can pass the object between components.
 */
package com.gartemex.siyu.ui.im.model

import android.os.Parcel
import android.os.Parcelable

data class GuildListBean(var id: String? = null, var showId: String? = null,var NAME:String?=null) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(showId)
        parcel.writeString(NAME)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuildListBean> {
        /**
         * Parcel strings are read by position, so this order must match writeToParcel: id, showId,
         * then NAME.
         */
        override fun createFromParcel(parcel: Parcel): GuildListBean {
            return GuildListBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GuildListBean?> {
            return arrayOfNulls(size)
        }
    }
}
