package com.gartemex.siyu.util

import com.gartemex.siyu.bean.UserBean

/** Id of the logged-in user ("" when nobody is logged in). */
fun Any.loginUser(): String = getUserId()

/** Same as [loginUser], called with the caller passed in. */
@JvmName("loginUserOf")
fun loginUser(any: Any?): String = (any ?: Unit).getUserId()

val Any.loginUser: String
    get() = getUserId()

/** The stored profile of the logged-in user, or null. */
val Any.loginUserInfo: UserBean?
    get() = getLoginUserInfo()

/** Same as getLoginUserInfo(), called with the caller passed in. */
fun getLoginUserInfo(any: Any?): UserBean? = (any ?: Unit).getLoginUserInfo()
