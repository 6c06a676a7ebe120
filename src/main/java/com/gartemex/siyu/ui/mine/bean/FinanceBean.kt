/*
 * Keep-annotated ledger entry with non-null cash, currency, integral and money amounts, type codes
 * and ids, all required at construction.
 */
package com.gartemex.siyu.ui.mine.bean

import androidx.annotation.Keep

@Keep
class FinanceBean(
    val cash: Double,
    val createTime: Long,
    val currency: Double,
    val integral: Double,
    val mark: String,
    val money: Double,
    val moneyType: String,
    val orderId: Int,
    val showId: Int,
    val type: String,
    val typeName: String,
    val userId: Int,
    val id: String
)
