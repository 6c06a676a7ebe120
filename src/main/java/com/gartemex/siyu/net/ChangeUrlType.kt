package com.gartemex.siyu.net

/**
 * Server choice of the settings switch; [value] is stored under urlType (see RRetrofit).
 */
enum class ChangeUrlType(val value: Int) {
    ONLINE(0),
    OFFLINE(1)
}
