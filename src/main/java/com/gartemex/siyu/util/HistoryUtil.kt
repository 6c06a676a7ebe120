/*
 * Keeps a most-recent-first list of strings per key in the default MMKV store, held as a Gson JSON
 * array. saveHistory decodes, edits and re-encodes that string, getHistory only decodes it, and
 * clearHistory removes the key.
 */
package com.gartemex.siyu.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/**
 *
 * 历史记录
 */

object HistoryUtil {
    fun getHistory(key: String): ArrayList<String> {
        val history = MMKV.defaultMMKV().decodeString(key, "")
        if (history.isNullOrEmpty()) return arrayListOf<String>()
        val list: ArrayList<String> = Gson().fromJson(
            history, object
                : TypeToken<ArrayList<String>>() {}.type
        )
        if (list.isNullOrEmpty()) return arrayListOf<String>()
        return list
    }

    fun saveHistory(key: String, content: String, max: Int = 10) {
        var history = MMKV.defaultMMKV().decodeString(key, "")
        val list: ArrayList<String> = arrayListOf<String>()
        if (!history.isNullOrEmpty()) {
            val decodeList: ArrayList<String> = Gson().fromJson(
                history, object
                    : TypeToken<ArrayList<String>>() {}.type
            )
            if (!decodeList.isNullOrEmpty()) {
                list.addAll(decodeList)
            }
        }
        // A repeated entry moves to the front rather than appearing twice; with max 10 and ten
        // saved items, the new one is placed first and the oldest is cut off.
        if (list.contains(content)) list.remove(content)
        list.add(0, content)
        val toList = if (list.size > max) {
            list.subList(0, max)
        } else list
        history = Gson().toJson(toList)
        MMKV.defaultMMKV().encode(key, history)
    }

    fun clearHistory(key: String) {
        MMKV.defaultMMKV().removeValueForKey(key)
    }

}
