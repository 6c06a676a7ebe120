/*
 * Maps one image to a stream of the string returned by uploading its compressed file; a null
 * filePath throws before any upload starts.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.ui.main.bean.ImageBean

import io.reactivex.Flowable
import io.reactivex.functions.Function

object ImageUploadMapper : Function<ImageBean, Flowable<String>> {
    override fun apply(img: ImageBean): Flowable<String> {
        val file = BitmapUtils.compressImageFile(img.filePath!!)
        return FileUpload.uploadImage(file).ioScheduler().flatMap(ImageUrlMapper)
    }
}
