package com.gartemex.siyu.net

/**
 * State of a view model's request: 4 finished, 5 error with [message].
 */
class HttpAction(val action: Int) {
    var message: String? = null
}
