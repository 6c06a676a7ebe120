package com.gartemex.siyu.net

/**
 * Kind of wallet record list.
 */
enum class FinanceType {
    GOLD, FICTITIOUS, INTEGRAL
}
