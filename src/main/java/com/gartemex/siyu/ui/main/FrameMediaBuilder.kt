/*
 * Emits one MediaBean built from the fixed image's path and type and the parsed width and height,
 * with the incoming string set as its cover.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.ui.main.bean.MediaBean

import io.reactivex.Flowable
import io.reactivex.functions.Function

class FrameMediaBuilder(
        private val image: ImageBean,
        private val w: String?,
        private val h: String?) : Function<String, Flowable<MediaBean>> {

    override fun apply(it: String): Flowable<MediaBean> {
        // A null path, width or height throws here, and so does width or height text that is not a
        // number.
        return Flowable.just(MediaBean(image.filePath!!, image.type, w!!.toInt(), h!!.toInt())
                .apply { cover = it })
    }
}
