/*
 * Holds newList and hotList of OrnamentBean; both start empty and cannot be reassigned.
 */
package com.gartemex.siyu.ui.mine.bean

class DecorateAvatarBean {
    val newList = arrayListOf<OrnamentBean>()
    val hotList = arrayListOf<OrnamentBean>()
}
