/*
 * Parcelable pair of a code string and a gift body, both nullable and null by default.
 */
package com.gartemex.siyu.ui.mine.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GiftChatMessageBean(
        var jsonBody: GiftChatMessageBodyBean? = null,
        var code: String? = null
)  : Parcelable
