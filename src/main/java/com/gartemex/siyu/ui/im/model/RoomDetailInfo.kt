package com.gartemex.siyu.ui.im.model

import cn.kt.baselib.utils.format

fun Float?.toWan(): String {
    return if (this == null) {
        "0"
    } else if (this > 1000 && this < 10000) {
        ((this / 1000).format("#0.#") + "k")
    } else if (this >= 10000) {
        ((this / 10000).format("#0.#") + "w")
    } else {
        // Exactly 1000 is not above 1000, so 1000f comes out as "1000.0". Null gives "0".
        this.toString()
    }
}
