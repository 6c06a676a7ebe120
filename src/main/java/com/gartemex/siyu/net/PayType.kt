package com.gartemex.siyu.net

/**
 * Way of paying.
 */
enum class PayType {
    ALIBABA, WX, COIN
}
