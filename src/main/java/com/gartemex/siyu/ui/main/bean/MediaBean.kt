/*
 * One media item with its size and a mutable url and cover, and toString serializes it to JSON
 * with Gson.
 */
package com.gartemex.siyu.ui.main.bean

import com.google.gson.Gson

class MediaBean(
    val path: String,
    val type: Int,
    val width: Int = 0,
    val height: Int = 0
) {
    var url: String = ""
    var cover: String = ""
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
