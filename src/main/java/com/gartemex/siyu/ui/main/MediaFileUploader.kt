/*
 * Uploads the file at the held MediaBean's path on the io scheduler and emits the upload's string
 * result.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.ui.main.bean.MediaBean

import io.reactivex.Flowable
import io.reactivex.functions.Function

import java.io.File

class MediaFileUploader(private val media: MediaBean) : Function<File, Flowable<String>> {

    /**
     * The incoming File is ignored, and the upload always uses media.path.
     */
    override fun apply(it: File): Flowable<String> {
        return FileUpload.uploadImage(File(media.path))
                .ioScheduler()
    }

}
