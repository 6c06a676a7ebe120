package cn.kt.baselib.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import cn.kt.baselib.utils.BitmapUtils

/**
 * Crops an image file and returns the new file's path as the "data" extra. Extras: "uri" (the
 * image path), "mode" (0 keeps the whole image; otherwise the centre is cut to the width/height
 * ratio "scale"), "size" (the width of the result in pixels, at most).
 */
class CropImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra("uri")
        val src = path?.let { BitmapFactory.decodeFile(it) }
        if (src == null) {
            errorToast("图片读取失败")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        val scale = intent.getFloatExtra("scale", 1f).takeIf { it > 0 } ?: 1f
        var w = src.width
        var h = src.height
        if (intent.getIntExtra("mode", 1) != 0) {
            if (w / h.toFloat() > scale) w = (h * scale).toInt() else h = (w / scale).toInt()
        }
        var cropped = Bitmap.createBitmap(src, (src.width - w) / 2, (src.height - h) / 2, maxOf(w, 1), maxOf(h, 1))
        val size = intent.getIntExtra("size", 0)
        if (size in 1 until cropped.width) {
            cropped = Bitmap.createScaledBitmap(cropped, size, maxOf(cropped.height * size / cropped.width, 1), true)
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("data", BitmapUtils.saveToFile(cropped)))
        finish()
    }
}
