/*
 * Writes the uploaded URL onto the held MediaBean, then emits that same instance, so every holder
 * sees the new url.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.ui.main.bean.MediaBean

import io.reactivex.Flowable
import io.reactivex.functions.Function

class MediaUrlAssigner(private val media: MediaBean) : Function<String, Flowable<MediaBean>> {

    override fun apply(it: String): Flowable<MediaBean> {
        media.url = it
        return Flowable.just(media)
    }

}
