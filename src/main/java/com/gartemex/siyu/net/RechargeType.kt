package com.gartemex.siyu.net

/**
 * Kind of recharge.
 */
enum class RechargeType {
    RECHARGE_FICTITIOUS, RECHARGE_JEWEL
}
