package com.gartemex.siyu.ui.mine.bean

/**
 * Plain class, not a data class, so instances compare by identity and have no copy(). There are no
 * defaults, so callers must pass all thirteen values.
 */
class RechargeDetailBean(cash: Double, createTime: Long, currency: Double, integral: Double, mark: String, money: Double, moneyType: String, orderId: Int, showId: Int, type: String, typeName: String, userId: Int, id: String) {
    /**
     *     "cash":0,
     *     "createTime":1555417475349,           // 时间
     *     "currency":0,
     *     "id":0,
     *     "integral":0,
     *     "mark":"string",                      // 标记
     *     "money":0,                            // 金额
     *     "moneyType":"BSDT",                   // 货币类型
     *     "orderId":0,                          // 充值目标Id
     *     "showId":0,                            // 充值目标showId
     *     "type":"string",                      // 申请状态
     *     "typeName":"提现记录",                // 类型名称
     *     "userId":0                            // ***用户ID
     */

    val cash: Double = cash
    /**
     * The sample value 1555417475349 has 13 digits, which fits epoch milliseconds rather than
     * seconds.
     */
    val createTime: Long = createTime      // 时间
    val currency: Double = currency      // 货币流水变化
    val integral: Double = integral      // 荣誉流水变化
    val mark: String = mark      // 标记
    val money: Double = money     // 金额
    val moneyType: String = moneyType      // 货币类型
    val orderId: Int = orderId     // 充值目标Id
    val showId: Int = showId     // 充值目标showId
    val type: String = type      // 申请状态
    val typeName: String = typeName      // 类型名称
    val userId: Int = userId      // ***用户ID
    val id: String = id

}
