/*
 * Downloads remote files into per-category local folders and builds app directory paths. download
 * picks its target through getFilePath, or builds a fallback path under external storage. It
 * fetches the URL on the IO scheduler, streams the body to disk with writeFile and passes the
 * saved path to the callback only if the file exists afterwards. isUrlFileExist shares
 * getFilePath's hash-based naming, so it finds files that download saved there. The other getters
 * nest string paths under getAppDir, and each ends in a separator.
 */
package com.gartemex.siyu.util

import android.content.Context
import android.os.Environment

import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.net.Api

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.ResponseBody

import splitties.toast.toast

/**
 * 文件下载
 *
 */

object FilePathUtil {

    /**
     * 图片文件
     */
    const val IMG: String = "image"

    /**
     * 语音文件
     */
    const val AUDIO: String = "audio"

    /**
     * 文件下载
     */
    const val FILE: String = "file"
    const val APP_DIR: String = "siyu"
    const val APP_CACHE_DIR: String = "cache"
    const val APK_DIR: String = "apk"
    const val sw_DIR: String = "sw"

    /**
     * 判断本地是否存在文件
     *
     * @param url 远端文件url
     * @param dirName 种类目录
     * @return 文件是否存在
     */
    fun isUrlFileExist(context: Context, url: String?, dirName: String): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val file = getFilePath(context, url, dirName)
        return file?.exists() ?: false
    }

    /**
     * 下载
     *
     * @param url 下载url
     */
    fun download(context: Context, url: String?, dirName: String, block: (String) -> Unit) {
        if (url.isNullOrEmpty()) {
            toast("文件路径有误")
            return
        }
        // getFilePath is null when the app-specific external files directory is unavailable. The
        // fallback then targets Android/data/<package>/<dirName>/ without the files segment and
        // creates that folder first.
        val file = getFilePath(context, url, dirName)
        val filePath: String
        if (file == null) {
            val sdCardDir = Environment.getExternalStorageDirectory()
            val fileDir = sdCardDir.absolutePath + "/Android/data/" + context.packageName + "/" + dirName + "/"
            val filesExist = File(fileDir)
            if (!filesExist.exists()) {
                filesExist.mkdirs()
            }
            // The file name is the URL's String.hashCode(), which may be negative, giving a name
            // like -12345.
            filePath = fileDir + url.hashCode()
        } else {
            filePath = file.absolutePath
        }
        ioScheduler(Api.get().downloadFileUrl(url))
                .flatMap { t ->
                    writeFile(t, filePath)
                    // writeFile swallows IOExceptions and deletes the partial file, so existence
                    // is the only success signal here, and a missing file becomes an error instead
                    // of a path.
                    if (File(filePath).exists()) Flowable.just(filePath)
                    else Flowable.error<String>(IOException("download failed: $filePath"))
                }
                .subscribe(object : DisposableSubscriber<String>() {
                    override fun onNext(p0: String?) {
                        p0?.let { block(it) }
                    }

                    override fun onComplete() {
                    }

                    // Failures are only printed, and block is never called for them.
                    override fun onError(p0: Throwable?) {
                        p0?.printStackTrace()
                    }
                })
    }

    /**
     *
     * 获取本地文件
     *
     * @param url 远端文件url
     *
     */
    fun getFilePath(context: Context, url: String, dirName: String): File? {
        val appDir = context.getExternalFilesDir(dirName)
        if (appDir != null) {
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            // The same URL and dirName always map to the same file, for example dirName image
            // gives <external files>/image/<url hash>, so later calls see earlier downloads.
            return File(appDir.absolutePath + "/" + url.hashCode())
        }
        return null
    }

    internal fun writeFile(body: ResponseBody, path: String) {
        var `is`: InputStream? = null
        val buf = ByteArray(4096)
        var len = 0
        var fos: FileOutputStream? = null
        try {
            `is` = body.byteStream()

            val file = File(path)
            fos = FileOutputStream(file)
            val bis = BufferedInputStream(`is`)
            // Copies in 4096-byte chunks until read returns -1, flushing after each chunk.
            len = bis.read(buf)
            while (len != -1) {
                fos!!.write(buf, 0, len)
                fos.flush()
                len = bis.read(buf)
            }

            fos.close()
            bis.close()
            `is`!!.close()

        } catch (e: IOException) {
            // On a read or write failure the stream is closed first so the partial file can be
            // deleted, and download's existence check relies on that deletion.
            e.printStackTrace()
            closeQuietly(fos)
            File(path).delete()
        } finally {
            // On the success path the streams may already be closed; closing them again is
            // harmless, and closeQuietly only logs IOExceptions.
            closeQuietly(fos)
            closeQuietly(`is`)
            closeQuietly(body)
        }
    }

    private fun closeQuietly(c: Closeable?) {
        try {
            c?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun getAppPath(): String {
        // Paths chain together, so getInstallApkPath("1.2") gives <app
        // dir>/cache/apk/siyu_1.2.apk. These getters only build strings and create none of the
        // cache, apk or sw folders.
        return "${getAppDir().absolutePath}${File.separator}"
    }

    fun getAppCacheDir(): String {
        return "${getAppPath()}$APP_CACHE_DIR${File.separator}"
    }

    fun getAppApkDir(): String {
        return "${getAppCacheDir()}$APK_DIR${File.separator}"
    }

    fun getSwLogDir(): String {
        return "${getAppCacheDir()}$sw_DIR${File.separator}"
    }

    fun getInstallApkPath(versionName: String): String {
        return "${getAppApkDir()}${getDownloadFileName(versionName)}"
    }

    fun getSwLogPath(fileName: String = "swlog"): String {
        return "${getSwLogDir()}$fileName"
    }

    fun getDownloadFileName(versionName: String): String {
        return "siyu_$versionName.apk"
    }

    fun getAppDir(): File {
        val sd = sdCardIsAvailable()
        val appCachePath = if (sd) {
            Environment.getExternalStorageDirectory()
        } else {
            Environment.getDataDirectory()
        }
        val file = File(appCachePath, APP_DIR)
        if (!file.exists()) {
            // mkdir creates only this last level, so it needs the chosen root to exist already.
            file.mkdir()
        }
        return file
    }


    /**
     * 判断SD卡是否可用
     */
    fun sdCardIsAvailable(): Boolean {
        // External storage counts only when it is mounted and writable; otherwise getAppDir falls
        // back to the data directory.
        return if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED)
            false
        else File(Environment.getExternalStorageDirectory().getPath()).canWrite()
    }
}
