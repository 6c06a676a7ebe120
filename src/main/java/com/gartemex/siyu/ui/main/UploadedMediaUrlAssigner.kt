/*
 * Sets the uploaded URL on the held MediaBean and emits that same instance. A later call
 * overwrites the earlier URL.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.ui.main.bean.MediaBean

import io.reactivex.Flowable
import io.reactivex.functions.Function

class UploadedMediaUrlAssigner(private val media: MediaBean) : Function<String, Flowable<MediaBean>> {

    override fun apply(it: String): Flowable<MediaBean> {
        media.url = it
        return Flowable.just(media)
    }
}
