package com.gartemex.siyu.ui.im.audio

object CloseRoomFilter2 : (String?) -> Boolean {
    override fun invoke(name: String?): Boolean {
        // True only when the name contains com.gartemex.siyu.ui but not com.gartemex.siyu.ui.im; null
        // gives false.
        return name?.run { contains("com.gartemex.siyu.ui") && !contains("com.gartemex.siyu.ui.im") } ?: false
    }
}
