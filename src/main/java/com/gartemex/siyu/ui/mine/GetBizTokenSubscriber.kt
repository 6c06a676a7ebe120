/*
 * Receives the BizToken the server returns for the entered name and ID number, stores it on
 * CertificationActivity and starts the SDK verification with its verifyToken. Error handling is
 * left to RespSubscriber, with showToast returning the errorToast flag.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.BizToken
import java.lang.reflect.Type

class GetBizTokenSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val type: Type?,
    helper1: RequestHelper,
    type1: Type?,
    private val activity: CertificationActivity
) : RespSubscriber<BizToken>(helper1, type1) {
    override fun onSuccess(obj: BizToken?, message: String?) {
        val token = obj as BizToken?
        if (token != null) {
            activity.bizToken = token
            activity.rpVerifyStart(token.verifyToken)
        }
    }

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(errCode: Int, message: String?) {
        super.onError(errCode, message)
    }
}
