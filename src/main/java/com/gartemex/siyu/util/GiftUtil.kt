/*
 * Resolves local paths for gift effect files in the effect folder, keyed by the URL's last path
 * segment without its extension. getGiftPathByUrl returns the path only when the file exists, and
 * checkGiftPathByUrl returns the download target only when it is missing. Both return null for a
 * null URL.
 */
package com.gartemex.siyu.util

import android.content.Context
import android.os.Environment

import java.io.File

object GiftUtil {
    fun getGiftPathByUrl(context: Context, url: String?): String? {
        if (url == null) {
            return null
        }
        // For …/gift/rose.svga the name is rose; the URL needs a dot after its last slash, or
        // substring throws.
        val fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."))
        // 由网络地址判断本地文件是否存在
        val filePath = fileName
        val appDir = context.getExternalFilesDir("effect")

        if (appDir != null) {
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            val fileDir = appDir.absolutePath + "/" + filePath
            val file = File(fileDir)
            if (file.exists() && file.isFile) {
                return fileDir
            }
        }
        return ""
    }

    fun checkGiftPathByUrl(context: Context, url: String?): String?{
        if (url == null) {
            return null
        }
        val fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."))
        // 由网络地址判断本地文件是否存在
        val filePath = fileName
        val appDir = context.getExternalFilesDir("effect")
        if (appDir != null) {
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            val fileDir = appDir.absolutePath + "/" + filePath
            val file = File(fileDir)
            if (file.exists() && file.isFile) {
                return ""
            }
            return fileDir
        }
        // Without the app-specific directory, the target is built under
        // Android/data/<package>/effect/ instead.
        val sdCardDir = Environment.getExternalStorageDirectory()
        return sdCardDir.absolutePath + "/Android/data/" + context.packageName + "/effect/" + filePath
    }
}
