/*
 * Returns the NIM SDK's MsgServiceObserve service from NIMClient each time it is invoked.
 */
package com.gartemex.siyu.ui.main

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgServiceObserve

private object SystemMessageObserverProvider : () -> MsgServiceObserve {

    override fun invoke(): MsgServiceObserve = NIMClient.getService(MsgServiceObserve::class.java)
}
