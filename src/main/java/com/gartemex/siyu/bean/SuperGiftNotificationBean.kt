/*
 * Carries five string fields and copies them into and out of an Android Parcel. They are written
 * in declaration order, and CREATOR rebuilds the object by reading them back through the Parcel
 * constructor in that same order.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

/**
 * Each property defaults to an empty string only when the primary constructor is called without
 * that argument.
 */
data class SuperGiftNotificationBean(
    var content:String?="",
    var showImg:String?="",
    var content2:String?="",
    var parentId:String?="",
    var effectImg:String?="") : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Creator<SuperGiftNotificationBean> =
            object : Creator<SuperGiftNotificationBean> {
                override fun createFromParcel(parcel: Parcel): SuperGiftNotificationBean {
                    return SuperGiftNotificationBean(
                        parcel
                    )
                }

                override fun newArray(size: Int): Array<SuperGiftNotificationBean?> =
                    arrayOfNulls(size)
            }
    }

    /**
     * This path skips the empty-string defaults. A property that was null when written is restored
     * as null, not as an empty string.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()) {
    }

    /**
     * Returning 0 declares that no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(content)
        dest?.writeString(showImg)
        dest?.writeString(content2)
        dest?.writeString(parentId)
        dest?.writeString(effectImg)
    }
}
