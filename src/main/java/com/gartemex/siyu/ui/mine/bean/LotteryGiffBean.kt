package com.gartemex.siyu.ui.mine.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A prize won in a lottery draw. */
@Parcelize
class LotteryGiffBean(
    val name: String? = null,
    val showImg: String? = null,
    val number: String? = null
) : Parcelable
