/*
 * Adapts image uploading to RxJava's Function interface so that a Flowable of Files can be
 * flatMapped into the uploaded URL strings on the IO scheduler.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.net.FileUpload

import io.reactivex.Flowable
import io.reactivex.functions.Function

import java.io.File

internal object FileUploadMapper : Function<File, Flowable<String>> {
    override fun apply(it: File): Flowable<String> {
        return FileUpload.uploadImage(it).ioScheduler()
    }
}
