/*
 * A confirm-dialog callback that calls agreeRefunded only when the first argument is 1. Any other
 * value does nothing.
 */
package com.gartemex.siyu.ui.mine

class GodOrderDetailActivityOnCreate8Callback(private val activity: GodOrderDetailActivity) : (Int, String?) -> Unit {
    override fun invoke(t: Int, u: String?) {
        if (t == 1) activity.agreeRefunded()
    }
}
