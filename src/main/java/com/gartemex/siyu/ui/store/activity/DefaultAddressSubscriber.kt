/*
 * Handles the reply to the default-address request. It writes the address into the activity's
 * mAddress and then redraws the address block from it, so a null reply brings back the add-address
 * prompt.
 */
package com.gartemex.siyu.ui.store.activity

import cn.kt.baselib.net.RequestHelper
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.store.bean.AddressBean
import java.lang.reflect.Type

class DefaultAddressSubscriber(
        private val errorToast: Boolean,
        helper: RequestHelper,
        type: Type?,
        private val activity: ConfirmOrderActivity
): RespSubscriber<AddressBean?>(helper, type) {
    override fun onSuccess(data: AddressBean?, msg: String?) {
        activity.mAddress = data
        activity.refreshAddressUI(activity.mAddress)
    }

    /**
     * Returns the constructor flag; ConfirmOrderActivity passes false.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, message: String?) {
        super.onError(code, message)

    }
}
