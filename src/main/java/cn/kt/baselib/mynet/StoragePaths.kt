/*
 * Builds storage paths under a root folder, on external storage when it is mounted and writable
 * and on the data directory otherwise. Each path property is recomputed from rootDir on every
 * read. The rootDir getter creates the root folder if it is missing, so cache, apk and sw paths
 * nest as root/cache/apk/ and root/cache/sw/, but those subfolders are not created. Per-URL cache
 * files sit in the app's external files directory, and response bodies can be streamed to a file.
 */
package cn.kt.baselib.mynet

import android.content.Context
import android.os.Environment
import okhttp3.ResponseBody
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 封装缓存和存储目录路径
 */
object StoragePaths {
    const val ROOT_DIR = "siyu"
    const val CACHE_DIR = "cache"
    const val APK_DIR = "apk"
    const val FILE_DIR = "file"
    const val AUDIO_DIR = "audio"
    const val SW_DIR = "sw"
    const val IMAGE_DIR = "image"


    /**
     * 获取根外部存储路径
     */
    val rootDirPath: String
        get() = rootDir.absolutePath + File.separator

    /**
     * Derived from cacheDirPath, so it ends with a separator, giving root/cache/sw/.
     */
    val swDirPath: String
        get() = cacheDirPath + SW_DIR + File.separator

    /**
     * 外部存储根目录路径
     * 不区分内外部
     */
    val rootDir: File
        get() {
            // mkdir creates only this last level, and its result is ignored.
            val root = if (isExternalWritable) Environment.getExternalStorageDirectory() else Environment.getDataDirectory()
            return File(root, ROOT_DIR).apply {
                if (exists().not()) {
                    mkdir()
                }
            }
        }

    /**
     * 获取外部存储缓存路径
     * 不区分内外部
     */
    val cacheDirPath: String
        get() = rootDirPath + CACHE_DIR + File.separator

    /**
     * 外部存儲是否可寫
     */
    val isExternalWritable: Boolean
        get() = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // Being mounted is not enough; the directory must also report canWrite.
            val externalWritable = File(Environment.getExternalStorageDirectory().getPath()).canWrite()
            externalWritable
        } else {
            false
        }

    /**
     * 获取apk文件路径
     */
    fun getApkFilePath(versionName: String): String {
        return apkDirPath + getApkFileName(versionName)
    }

    /**
     * 获取apk文件名
     */
    fun getApkFileName(versionName: String): String {
        // For versionName 1.2 this gives siyu_1.2.apk.
        return String.format("siyu_%s.apk", versionName)
    }

    /**
     * 获取Apk目录路径
     */
    val apkDirPath: String
        get() {
            return cacheDirPath + APK_DIR + File.separator
        }

    /**
     * 获取Sw文件路径
     */
    fun getSwFilePath(fileName: String = "swlog"): String {
        // With the default name the result is root/cache/sw/swlog.
        val swFilePath = swDirPath
        return swFilePath + fileName
    }

    /**
     * 获取缓存file
     */
    fun getCacheFile(context: Context,url: String,dirName:String): File? {
        // A null directory (storage unavailable) makes the method return null.
        val ds = context.getExternalFilesDir(dirName)
        if (ds != null) {
            if (!ds.exists()) {
                ds.mkdirs()
            }
            // The file name is url.hashCode() in decimal and may be negative; URLs with equal
            // hashes share one file.
            return File("${ds.absolutePath}/${url.hashCode()}")
        }
        return null
    }

    /**
     * 判断url对应的缓存文件是否存在
     */
    fun hasCacheFile(context: Context, url: String?, dirName: String): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // This check can create the directory through getCacheFile; a null file counts as absent.
        return getCacheFile(context, url, dirName)?.exists() ?: false
    }

    /**
     * 下載完成后，保存文件到本地
     */
    private fun writeBodyToFile(body: ResponseBody, filePath: String) {
        var input: InputStream? = null
        var fos: FileOutputStream? = null
        var bis: BufferedInputStream? = null
        try {
            val data = ByteArray(4096)
            var len: Int
            input = body.byteStream()
            val file = File(filePath)
            fos = FileOutputStream(file)
            bis = BufferedInputStream(input)

            // Copies in 4096-byte chunks until read returns -1, flushing after each write.
            do {
                len = bis.read(data)
                if (len == -1) {
                    break
                }

                fos.write(data, 0, len)
                fos.flush()
            } while (true)

        } catch (e: IOException) {
            // The error is only printed, so the caller gets no signal and a partial file may
            // remain.
            e.printStackTrace()
        } finally {
            // Each close has its own try, so one failure does not skip the other closes.
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                bis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
