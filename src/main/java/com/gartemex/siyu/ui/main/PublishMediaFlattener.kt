/*
 * Ignores its input and emits each ImageBean of the fixed list in list order. An empty list
 * completes at once.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.ui.main.bean.ImageBean

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

class PublishMediaFlattener(private val medias: List<ImageBean>) : Function<Any, Publisher<out Any>> {

    override fun apply(it: Any): Flowable<ImageBean> = Flowable.fromIterable(medias)

}
