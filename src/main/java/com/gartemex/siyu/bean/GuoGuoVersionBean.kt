/*
 * Carries six optional string fields and copies them into and out of an Android Parcel.
 * writeToParcel writes them in declaration order. CREATOR rebuilds the object through the Parcel
 * constructor, which reads them back in the same order. The Parcel stores no field names, so the
 * order alone decides which value lands in which property.
 */
package com.gartemex.siyu.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class GuoGuoVersionBean(
    var appKey: String?,
    var os: String?,
    var version: String?,
    var downloadUrl: String?,
    var content: String?,
    var forcedUpdate: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Creator<GuoGuoVersionBean> = object : Creator<GuoGuoVersionBean> {
            override fun createFromParcel(parcel: Parcel): GuoGuoVersionBean {
                return GuoGuoVersionBean(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<GuoGuoVersionBean?> = arrayOfNulls(size)
        }
    }

    /**
     * Every property is a nullable String, so a null passed through writeString comes back from
     * readString as null unchanged.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding a field means appending it here and in the Parcel constructor at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(appKey)
        dest?.writeString(os)
        dest?.writeString(version)
        dest?.writeString(downloadUrl)
        dest?.writeString(content)
        dest?.writeString(forcedUpdate)
    }
}
