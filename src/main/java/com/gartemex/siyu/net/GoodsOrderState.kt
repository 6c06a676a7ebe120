package com.gartemex.siyu.net

/**
 * State of a store order.
 */
enum class GoodsOrderState {
    PENDING_PAYMENT, TO_BE_SHIPPED, GOODS_TO_BE_RECEIVED, COMPLETED
}
