/*
 * Wraps an audio URL or local path as a Playable for the NIM audio player; two instances count as
 * the same audio only when their url strings are equal.
 */
package com.gartemex.siyu.audioplay

import cn.kt.baselib.BaseLib
import com.gartemex.siyu.util.FilePathUtil
import com.netease.nim.uikit.common.media.audioplayer.Playable

class AudioPlayable(val url: String) : Playable {
    override fun getPath(): String {
        // Stays empty when BaseLib.context is null or when no local file is found for an http URL.
        var path = ""
        if (BaseLib.context != null) {
            //网络地址时取对应的本地文件路径
            if (url.startsWith("http")) {
                path =
                    FilePathUtil.getFilePath(BaseLib.context!!, url, "audio")?.absolutePath
                        ?: ""
            } else {
                path = url
            }
        }
        return path
    }

    override fun getDuration(): Long {
        return 0
    }

    override fun isAudioEqual(audio: Playable?): Boolean {
        return if (audio is AudioPlayable) {
            url == audio.url
        } else false
    }
}
