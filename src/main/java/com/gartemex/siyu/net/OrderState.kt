package com.gartemex.siyu.net

/**
 * State of a play order.
 */
enum class OrderState {
    IDLE, PENDING_PAYMENT, WAITING_LIST, TO_BE_SERVED, IN_SERVICE, COMPLETED, CANCEL, REFUNDING, REFUNDED
}
