/*
 * Subscribes to a ResponseBody stream and discards each item, the completion signal and any error.
 */
package com.gartemex.siyu.ui.im.audio

import io.reactivex.subscribers.DisposableSubscriber
import okhttp3.ResponseBody

class CancelQueueSubscriber : DisposableSubscriber<ResponseBody>() {

    override fun onComplete() {
    }

    override fun onNext(result: ResponseBody) {
    }

    override fun onError(trange: Throwable) {
    }

}
