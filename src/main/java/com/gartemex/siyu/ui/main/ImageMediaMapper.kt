/*
 * Maps a picked ImageBean to a MediaBean. Videos (type 2) have their size and a frame read, the
 * frame is uploaded as the cover, and the bean is built from that result. Other types are
 * compressed locally and emitted at once.
 */
package com.gartemex.siyu.ui.main

import android.media.MediaMetadataRetriever

import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.ui.main.bean.MediaBean

import io.reactivex.Flowable
import io.reactivex.functions.Function

private object ImageMediaMapper : Function<ImageBean, Flowable<MediaBean>> {

    override fun apply(image: ImageBean): Flowable<MediaBean> =
            if (image.type == 2) {
                val mmr = MediaMetadataRetriever()
                mmr.setDataSource(image.filePath)
                // Width and height come back as strings and may be null. FrameMediaBuilder parses
                // them later.
                val width = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                val height = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val bitmap = mmr.frameAtTime
                // The retriever is released before the stream runs, so the frame and size must be
                // taken first.
                mmr.release()
                Flowable.just(bitmap)
                        .ioScheduler()
                        .concatMap(FrameUploader(bitmap))
                        .concatMap(FrameMediaBuilder(image, width, height))
            } else {
                // This branch compresses when apply is called, not when the result is subscribed.
                // The emitted bean takes the compressed path and size.
                BitmapUtils.compressImageFileWithSize(image.filePath!!).run {
                    Flowable.just(MediaBean(path, image.type, width, height))
                }
            }

}
