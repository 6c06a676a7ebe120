/*
 * Keep-annotated purchase result carrying an optional expiry time that defaults to 0.
 */
package com.gartemex.siyu.ui.mine.bean

import androidx.annotation.Keep

@Keep
class BuyDressBean(
    val expireTime: Long? = 0,
)
