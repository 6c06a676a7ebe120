/*
 * Callback that PayUtil.aliPay notifies when an Alipay payment reports success.
 */
package com.gartemex.siyu.util

interface PayListener {
    /**
     * 支付成功
     */
    fun onPaySuccess()
}
