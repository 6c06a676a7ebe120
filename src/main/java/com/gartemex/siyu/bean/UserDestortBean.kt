/*
 * Holds twelve nullable string fields, each defaulting to null, and makes them passable through
 * Android Parcels. writeToParcel writes every field as a string in declaration order, and CREATOR
 * rebuilds the object by passing the reads positionally to the constructor. The two sides must
 * stay in the same order.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable

data class UserDestortBean(
        val id: String? = null,
        val avatar: String? = null,
        val userId: String? = null,
        val userName: String? = null,
        val userCode: String? = null,
        val createTime: String? = null,
        val levelUrl: String? = null,
        val memberNum: String? = null,
        val name: String? = null,
        val showId: String? = null,
        val unionIcon: String? = null,
        val unionLevel: String? = null
) : Parcelable {

    /**
     * The order here must match the constructor parameter order, because createFromParcel passes
     * its reads positionally. Adding or moving a field in only one place shifts values into the
     * wrong properties. The flags argument is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(avatar)
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(userCode)
        parcel.writeString(createTime)
        parcel.writeString(levelUrl)
        parcel.writeString(memberNum)
        parcel.writeString(name)
        parcel.writeString(showId)
        parcel.writeString(unionIcon)
        parcel.writeString(unionLevel)
    }

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserDestortBean> {
            override fun createFromParcel(parcel: Parcel): UserDestortBean {
                // Fields are read in the same order writeToParcel writes them
                return UserDestortBean(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            // arrayOfNulls returns an array whose slots are all null, so size 3 gives [null, null,
            // null].
            override fun newArray(size: Int): Array<UserDestortBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
