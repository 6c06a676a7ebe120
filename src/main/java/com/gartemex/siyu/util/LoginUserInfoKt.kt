package com.gartemex.siyu.util

import com.gartemex.siyu.bean.UserBean

/** The stored profile of the logged-in user, or null. */
val Any.loginUserInfo: UserBean?
    get() = getLoginUserInfo()

/** Same as getLoginUserInfo(), called with the caller passed in. */
@JvmName("loginUserInfoOf")
fun getLoginUserInfo(any: Any?): UserBean? = (any ?: Unit).getLoginUserInfo()
