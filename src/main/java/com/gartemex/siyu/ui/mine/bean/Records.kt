/*
 * A Parcelable wrapper, with the implementation generated by @Parcelize, around a LotteryJLBean
 * list that defaults to null.
 */
package com.gartemex.siyu.ui.mine.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Records(
    val records: List<LotteryJLBean>? = null
): Parcelable
