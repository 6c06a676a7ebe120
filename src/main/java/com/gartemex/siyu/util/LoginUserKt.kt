package com.gartemex.siyu.util

import com.tencent.mmkv.MMKV

/** Id of the logged-in user, as stored at login ("" when nobody is logged in); same key as getUserId(). */
fun Any.loginUser(): String = storedUserId()

/** Same as [loginUser], called with the caller passed in. */
@JvmName("loginUserOf")
fun loginUser(any: Any?): String = storedUserId()

val Any.loginUser: String
    get() = storedUserId()

private fun storedUserId(): String = MMKV.defaultMMKV()?.decodeString(Const.USER_ID, "") ?: ""
