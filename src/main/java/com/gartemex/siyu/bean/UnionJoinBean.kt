/*
 * Holds a union's details for joining, such as identity, owner, limits, terms and jewel and
 * currency totals, as nullable values that Android can pass between components in a Parcel.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor reads them back
 * in that same order, so the two must change together. CREATOR is what the framework calls to
 * rebuild an instance.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * @PackageName:com.gartemex.siyu.bean
 * @ClassName: UnionJoinBean
 *
 * 入会
 */

data class UnionJoinBean(
    val id: String? = null,
    val showId: String? = null,
    val name: String? = null,
    val level: Int? = null,
    val unionIcon: String? = null,
    val unionLevel: String? = null,
    val userCode: String? = null,
    val userName: String? = null,
    val avatar: String? = null,
    val levelUrl: String? = null,
    val peopleLimited: String? = null,
    val unionState: String? = null,
    val memberNum: String? = null,
    val roomNum: String? = null,
    val waterRequirements: String? = null,
    val commission: String? = null,
    val createTime: String? = null,
    val endContract: String? = null,
    val announcement: String? = null,
    val refundRules: String? = "",
    val specification: String? = "",
    val totleJewel: String? = null,
    val lastWeekJewel: String? = null,
    val todayJewel: String? = null,
    val monthJewel: String? = null,
    val todayCurrency: String? = null,
    val monthCurrency: String? = null,
    val weekJewel: String? = null,
    val weekCurrency: String? = null

) : Parcelable {
    /**
     * Reads the values by position, so each read must match the write at the same place in
     * writeToParcel; one missing or extra read shifts every later field. A null string written by
     * writeString reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // a non-zero flag precedes a present level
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Writes 28 strings plus level, in declaration order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(showId)
        parcel.writeString(name)
        // Parcel has no null for ints, so a 1 or 0 marker comes first: level 3 writes 1 then 3,
        // and null writes only 0, which the constructor turns back into null.
        if (level != null) {
            parcel.writeInt(1)
            parcel.writeInt(level)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(unionIcon)
        parcel.writeString(unionLevel)
        parcel.writeString(userCode)
        parcel.writeString(userName)
        parcel.writeString(avatar)
        parcel.writeString(levelUrl)
        parcel.writeString(peopleLimited)
        parcel.writeString(unionState)
        parcel.writeString(memberNum)
        parcel.writeString(roomNum)
        parcel.writeString(waterRequirements)
        parcel.writeString(commission)
        parcel.writeString(createTime)
        parcel.writeString(endContract)
        parcel.writeString(announcement)
        // The empty-string defaults apply only when no argument is passed, so an explicit null is
        // still written and read back as null.
        parcel.writeString(refundRules)
        parcel.writeString(specification)
        parcel.writeString(totleJewel)
        parcel.writeString(lastWeekJewel)
        parcel.writeString(todayJewel)
        parcel.writeString(monthJewel)
        parcel.writeString(todayCurrency)
        parcel.writeString(monthCurrency)
        parcel.writeString(weekJewel)
        parcel.writeString(weekCurrency)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable contract requires the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<UnionJoinBean> {
        override fun createFromParcel(parcel: Parcel): UnionJoinBean {
            return UnionJoinBean(parcel)
        }

        /**
         * Returns an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<UnionJoinBean?> {
            return arrayOfNulls(size)
        }
    }
}
