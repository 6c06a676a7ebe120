/*
 * Models one store order and turns its state into yes/no checks for shipping, delivery, completion
 * and evaluation. Whether an order has been evaluated depends on evaluateTime: a finished order
 * with a positive time counts as evaluated, while zero or null still allows evaluation.
 */
package com.gartemex.siyu.ui.store.bean

import com.gartemex.siyu.net.GoodsOrderState
import java.io.Serializable

class StoreOrder(val id: String = "") : Serializable {
    val userId: String = ""
    val orderNo: String = ""
    val goodsId: String = ""
    val goodsImg: String = ""
    val goodsName: String = ""
    val state: GoodsOrderState = GoodsOrderState.PENDING_PAYMENT
    val totalIntegral: String = ""
    val priceIntegral: String = ""
    val buyNumber: String = ""
    val payIntegral: String = ""
    val address: String = ""
    val takeName: String = ""
    val phone: String = ""
    val expressName: String = ""
    val waybillNo: String = ""
    val payTime: Long? = 0
    /**
     * Properties initialize in declaration order, so with the defaults payTime, createTime and
     * evaluateTime are all 0.
     */
    val createTime: Long? = payTime
    var evaluateTime: Long? = createTime
    var evaluateVo: GoodsComment? = null

    val isWaitingDeliver: Boolean get() = state == GoodsOrderState.TO_BE_SHIPPED

    val isDelivering: Boolean get() = state == GoodsOrderState.GOODS_TO_BE_RECEIVED

    val isFinished: Boolean get() = state == GoodsOrderState.COMPLETED

    val isEvaluated: Boolean get() = isFinished && (evaluateTime ?: 0) > 0

    /**
     * For a finished order this is the exact opposite of isEvaluated. For example, a COMPLETED
     * order with evaluateTime 0 returns true.
     */
    fun canEvaluate(): Boolean = (evaluateTime ?: 0) <= 0 && isFinished
}
