/*
 * Carries a union's four nullable strings across Android Parcels: writeToParcel writes them in
 * constructor order, and CREATOR.createFromParcel reads them back in that same order into the
 * constructor.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable

data class UnionBean(
    var id: String? = null,
    var name: String? = null,
    var showId: String? = null,
    var unionIcon: String? = null
) : Parcelable {
    /** Whether the user has recorded (bookmarked) this union; kept on the client only. */
    var recordUnion: Boolean? = null

    /**
     * recordUnion is not written here, so a copy rebuilt from a Parcel has it null; it is also
     * left out of equals, hashCode and copy because it is not a constructor property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(showId)
        parcel.writeString(unionIcon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UnionBean> {
        override fun createFromParcel(parcel: Parcel): UnionBean {
            return UnionBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UnionBean?> {
            return arrayOfNulls(size)
        }
    }
}
