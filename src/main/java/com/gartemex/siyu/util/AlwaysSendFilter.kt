/*
 * Message predicate that accepts every IMMessage by always returning true.
 */
package com.gartemex.siyu.util

import com.netease.nimlib.sdk.msg.model.IMMessage

internal object AlwaysSendFilter : (IMMessage) -> Boolean {
    override fun invoke(message: IMMessage): Boolean = true
}
