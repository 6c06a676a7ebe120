package com.gartemex.siyu.bean

/**
 * Alipay result map read into its fields; [resultStatus] "9000" is paid.
 */
class PayResult(raw: Map<String, String>?) {
    val resultStatus: String? = raw?.get("resultStatus")
    val result: String? = raw?.get("result")
    val memo: String? = raw?.get("memo")
}
