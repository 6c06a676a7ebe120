/*
 * Ignores the response body, the completion signal and any error of the request it subscribes to.
 */
package com.gartemex.siyu.ui.im.audio

import io.reactivex.subscribers.DisposableSubscriber
import okhttp3.ResponseBody

class ExitRoomSubscriber : DisposableSubscriber<ResponseBody>() {

    override fun onComplete() {
    }

    override fun onNext(result: ResponseBody?) {
    }

    override fun onError(e: Throwable?) {
    }

}
