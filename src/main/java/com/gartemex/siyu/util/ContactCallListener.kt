/*
 * Dialog callback that dials the given phone number through the owning subscriber's activity when
 * button 1 is pressed.
 */
package com.gartemex.siyu.util

import cn.kt.baselib.utils.callPhone

internal class
ContactCallListener(
    private val phone: String,
    private val outer: ContactSubscriber
)
    :
    (Int, String?) -> Unit {
    override fun invoke(which: Int, input: String?) {
        // 1 = confirm button
        if (which == 1) {
            outer.activity.callPhone(phone)
        }
    }
}
