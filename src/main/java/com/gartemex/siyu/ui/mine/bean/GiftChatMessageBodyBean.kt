/*
 * Parcelable gift details (nickName, giftName and priceQuota) as nullable strings that default to
 * null.
 */
package com.gartemex.siyu.ui.mine.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GiftChatMessageBodyBean(
    var nickName: String? = null,
    var giftName: String? = null,
    var priceQuota: String? = null
): Parcelable
