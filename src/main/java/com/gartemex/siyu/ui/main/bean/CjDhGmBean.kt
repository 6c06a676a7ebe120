/*
 * Hand-written Parcelable pairing an int tyoe with an optional GiftBean. createFromParcel must
 * read the int and then the gift, in the same order that writeToParcel writes them. Otherwise the
 * fields would come back mismatched.
 */
package com.gartemex.siyu.ui.main.bean

import android.os.Parcel
import android.os.Parcelable
import com.gartemex.siyu.db.entity.GiftBean

data class CjDhGmBean(
    var tyoe: Int = 0,
    var bean: GiftBean? = null,
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tyoe)
        parcel.writeParcelable(bean, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CjDhGmBean> {
        override fun createFromParcel(parcel: Parcel): CjDhGmBean {
            return CjDhGmBean(
                parcel.readInt(),
                parcel.readParcelable(CjDhGmBean::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<CjDhGmBean?> {
            return arrayOfNulls(size)
        }
    }
}
