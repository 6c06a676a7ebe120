/*
 * Saves a bitmap to a file, compresses that file, then uploads it, emitting the upload's string
 * result on the io scheduler.
 */
package com.gartemex.siyu.ui.main

import android.graphics.Bitmap

import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.net.FileUpload

import io.reactivex.Flowable
import io.reactivex.functions.Function

class FrameUploader(private val bitmap: Bitmap) : Function<Bitmap, Flowable<String>> {

    /**
     * The incoming bitmap is ignored, and the bitmap given to the constructor is the one that gets
     * saved.
     */
    override fun apply(it: Bitmap): Flowable<String> =
            BitmapUtils.saveToFile(bitmap)
                    .let(BitmapUtils::compressImageFile)
                    .let { FileUpload.uploadImage(it).ioScheduler() }
}
