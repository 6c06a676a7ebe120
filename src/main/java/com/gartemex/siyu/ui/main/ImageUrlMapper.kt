/*
 * Passes each upload result string on unchanged as a one-item stream.
 */
package com.gartemex.siyu.ui.main

import io.reactivex.Flowable
import io.reactivex.functions.Function

object ImageUrlMapper : Function<String, Flowable<String>> {
    override fun apply(it: String): Flowable<String> {
        return Flowable.just(it)
    }
}
