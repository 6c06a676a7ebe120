package cn.kt.baselib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import cn.kt.baselib.BaseLib
import java.io.File
import java.io.FileOutputStream

/**
 * Image files for upload: down-scaling, JPEG compression and Base64 encoding. New files go to
 * BaseLib.PIC_DIR (the app cache when that is not set).
 */
object BitmapUtils {
    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /** A compressed file, with the size of its image. */
    class SizedImage(val path: String, val width: Int, val height: Int)

    private fun outFile(): File {
        val dir = File(BaseLib.PIC_DIR ?: BaseLib.context?.cacheDir?.absolutePath ?: System.getProperty("java.io.tmpdir"))
        dir.mkdirs()
        return File(dir, "img_${System.nanoTime()}.jpg")
    }

    /** Decodes the file with a sample size that keeps its longer side near MAX_SIDE, or null. */
    private fun decodeScaled(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** Writes the bitmap as a JPEG file and returns its path. */
    fun saveToFile(bitmap: Bitmap): String {
        val file = outFile()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        return file.absolutePath
    }

    /** A smaller JPEG copy of the image; a file that does not decode as an image is returned as it is. */
    fun compressImageFile(path: String): File = File(compressImageFileWithSize(path).path)

    fun compressImageFileWithSize(path: String): SizedImage {
        val bitmap = decodeScaled(path) ?: return SizedImage(path, 0, 0)
        val out = saveToFile(bitmap)
        return SizedImage(out, bitmap.width, bitmap.height).also { bitmap.recycle() }
    }

    /** The file's bytes in Base64 (no line breaks), or "" when it cannot be read. */
    @Suppress("UNUSED_PARAMETER")
    fun decodeBase64FromPath(context: Context?, path: String): String =
        try { Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP) } catch (e: Exception) { "" }
}
