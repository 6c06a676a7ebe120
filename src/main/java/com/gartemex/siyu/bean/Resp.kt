package com.gartemex.siyu.bean

/**
 * Envelope of every backend answer: code 0 means success, [data] carries the payload.
 */
class Resp<T>(
    val code: Int = -1,
    val msg: String = "",
    val data: T? = null,
    val sysTime: Long = 0L
) {
    @get:JvmName("success")
    val isSuccess: Boolean
        get() = code == 0

    fun isSuccess(): Boolean = code == 0
}
