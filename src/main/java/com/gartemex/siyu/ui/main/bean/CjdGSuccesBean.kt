/*
 * Parcelable holder of a type int and an optional LotteryGiffDhJgBean, with parceling generated by
 * @Parcelize.
 */
package com.gartemex.siyu.ui.main.bean

import android.os.Parcelable
import com.gartemex.siyu.ui.mine.bean.LotteryGiffDhJgBean
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CjdGSuccesBean(
    var type: Int = 0,
    var bean: LotteryGiffDhJgBean? = null,
) :
    Parcelable
