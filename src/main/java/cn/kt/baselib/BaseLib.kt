/*
 * Holds the process-wide flags, the application context and the picture directory in a companion
 * object, and sets up Fresco with the ImageCodecs decoders and drawable factory. init must run in
 * order: store the context, resolve PIC_DIR, then build the image pipeline, because initFilePath
 * reads the stored context.
 */
package cn.kt.baselib

import android.content.Context
import android.os.Environment
import android.text.TextUtils

import com.facebook.drawee.backends.pipeline.DraweeConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.ImageDecoderConfig

import cn.kt.baselib.image.format.ImageCodecs

import java.io.File

class BaseLib {
    companion object {
        var DEBUG = false
        var FLOATLOG = false
        var PIC_DIR: String? = null
        var context: Context? = null
        var BUGLYLOGSHOW = true

        fun init(context: Context) {
            // Stores the application context rather than the caller's, so it stays valid for the
            // whole process.
            this.context = context.applicationContext
            initFilePath()
            val config = ImagePipelineConfig.newBuilder(context).setImageDecoderConfig(ImageDecoderConfig.newBuilder()
                    .addDecodingCapability(ImageCodecs.capability, ImageCodecs.AnimatedDecoder(),
                            ImageCodecs.StaticDecoder())
                    .build())
                    .setDownsampleEnabled(true)
                    .build()
            Fresco.initialize(this.context, config,
                    DraweeConfig.newBuilder().addCustomDrawableFactory(ImageCodecs.DrawableFactory()).build())
            if (FLOATLOG) {
                LoggerHelper.init(context.applicationContext)
            }
        }

        fun initFilePath() {
            // A PIC_DIR set beforehand is kept. Only an empty or null value is replaced, using the
            // app's external cache dir, or a path built from external storage and the package name
            // when that dir is null.
            if (TextUtils.isEmpty(PIC_DIR)) {
                PIC_DIR = if (context?.externalCacheDir == null) {
                    Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + context?.packageName + "/cache/"
                } else {
                    context?.externalCacheDir!!.absolutePath + "/"
                }
            }
            // The directory is created if it is missing, whether it was set beforehand or chosen
            // here.
            val exist = File(PIC_DIR!!)
            if (!exist.exists()) {
                exist.mkdirs()
            }
        }
    }

}
