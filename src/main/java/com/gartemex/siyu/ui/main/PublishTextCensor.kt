/*
 * Sends non-empty text to Api.baiDuTextCensor. Empty text is emitted unchanged with no request
 * made.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.net.Api

import io.reactivex.Flowable
import io.reactivex.functions.Function

private object PublishTextCensor : Function<String,Flowable<*>> {

    override fun apply(it: String): Flowable<*> = if (it.isNotEmpty()){
        Api.baiDuTextCensor(it)
    } else {
        Flowable.just(it)
    }

}
