/*
 * Packs a record of four optional strings and two optional Longs for passing through an Android
 * Parcel. writeToParcel writes the strings first, then for each Long an int flag, followed by the
 * value only when it is present. The Parcel constructor, reached through CREATOR, reads the fields
 * back in exactly that order. Any change to the fields must be made to both sides in the same
 * position.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class BlackListBean(
    var userId: String?=null,
    var userCode: String?=null,
    var displayId: String?=null,
    var nickName: String?=null,
    var createTime:Long?=null,
    var fid:Long?=null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Creator<BlackListBean> = object : Creator<BlackListBean> {
            override fun createFromParcel(parcel: Parcel): BlackListBean = BlackListBean(parcel)

            override fun newArray(size: Int): Array<BlackListBean?> = arrayOfNulls(size)
        }
    }

    // Nullable longs are preceded by a presence flag (1 = present, 0 = null)
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.readLong() else null,
        if (source.readInt() != 0) source.readLong() else null,

        ) {
    }

    /**
     * Returning 0 declares that no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(userId)
        dest?.writeString(userCode)
        dest?.writeString(displayId)
        dest?.writeString(nickName)
        // A null Long writes only the 0 flag and no value. For example, createTime null and fid 7
        // write 0, 1, 7 after the strings.
        if (createTime!=null) {
            dest?.writeInt(1)
            dest?.writeLong(createTime!!)
        }else {
            dest?.writeInt(0)
        }
        if (fid!=null) {
            dest?.writeInt(1)
            dest?.writeLong(fid!!)
        }else{
            dest?.writeInt(0)
        }
    }
}
