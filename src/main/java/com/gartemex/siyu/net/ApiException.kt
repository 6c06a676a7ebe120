package com.gartemex.siyu.net

/**
 * A failed request: the server's [code] and message, or a local code for checks made on the client.
 */
class ApiException(val code: Int, val msg: String?) : Exception(msg)
