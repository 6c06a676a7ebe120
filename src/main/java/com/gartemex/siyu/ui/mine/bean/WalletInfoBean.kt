package com.gartemex.siyu.ui.mine.bean

import java.io.Serializable

/**
 * @Description:钱包信息bean
 * "userId": "string",     // 用户id
"boxFragment": "string",        // 背包碎片
"currency": "string",    // 货币
"currencyProfit": "string",        // 荣誉
"gold": "string",    // 金币
"integral": "string",   // 积分
"integralTotal": "string",  // 累计积分
"jewel": 0,         // 宝石
"isCurrencyFreeze": true,  // 货币圈存 (true 已冻结)
"isGoldFreeze": true //金币圈存(true 已冻结)
 */
class WalletInfoBean : Serializable {
    /**
     * Amounts are held as text. currencyProfit defaults to "0" but currency and gold start empty,
     * so numeric parsing must handle a blank value.
     */
    val userId: String = ""
    val boxFragment: String = ""
    /**
     * 货币
     */
    val currency: String = ""
    /**
     * 荣誉
     */
    val currencyProfit: String = "0"
    /**
     * 金币
     */
    val gold: String = ""
    val integral: String = ""
    val integralTotal: String = ""
    /**
     * This is the only numeric amount here. It is nullable and defaults to 0.0.
     */
    val jewel: Double? = 0.0
    /**
     * 货币圈存
     */
    val isCurrencyFreeze: Boolean? = false
    /**
     * 金币圈存
     */
    val isGoldFreeze: Boolean? = isCurrencyFreeze
}
